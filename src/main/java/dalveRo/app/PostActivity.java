/*
 * The notice board: lists the posts under the remote "post" node through PostAdapter, which also
 * lets the signed-in user delete or reply.
 */
package dalveRo.app;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import dalveRo.app.utils.PostAdapter;
import dalveRo.app.utils.Utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ConstraintLayout layout = findViewById(R.id.post_layout);
        RecyclerView rvMessage = findViewById(R.id.rvMessage);
        rvMessage.setLayoutManager(new LinearLayoutManager(this));

        // Signed out, the adapter gets no user and shows no delete button.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        rvMessage.setAdapter(new PostAdapter(this, layout, rvMessage, Utils.getDatabase().getReference("post"),
                getSupportFragmentManager(), user != null ? user.getEmail() : null));
    }
}
