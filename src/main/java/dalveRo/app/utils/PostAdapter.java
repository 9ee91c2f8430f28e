/*
 * Keeps a RecyclerView of forum posts in step with a Firebase database reference and lets users
 * act on them. The constructor puts up a progress dialog and attaches a value listener. Each time
 * the listener fires, it rebuilds items from every child snapshot and redraws the list. Binding
 * shows a post's author, HTML message and date. It shows a delete button only to the author or a
 * moderator account. Tapping the author opens an email chooser. Tapping the message opens a
 * ResponseDialog with a reply prefix built from the message. A scroll listener clears the loading
 * flag once the bottom is reached.
 */
package dalveRo.app.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import dalveRo.app.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private String response;
    /**
     * May be null when nobody is signed in; binding then hides every delete button.
     */
    private String currentUser;

    private AppCompatActivity activity;
    private ConstraintLayout constraintLayout;
    private DatabaseReference databaseReference;
    private FragmentManager fragmentManager;

    private ProgressDialog dialog;
    /**
     * Filled only by the listeners; the constructor's listener clears and refills it on every
     * change.
     */
    private ArrayList<Post> items = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    /**
     * Set to false by the scroll listener when the last row comes into view, and set back to true
     * inside loadMoreData.
     */
    private boolean loading = true;
    /**
     * limit is the page size for the queries (6 posts).
     */
    private int visibleItemCount, totalItemCount, pastVisibleItems, limit = 6;


    /**
     * rvMessage must already have a LinearLayoutManager, or the cast below fails.
     */
    public PostAdapter(final AppCompatActivity activity, final ConstraintLayout constraintLayout, RecyclerView rvMessage, DatabaseReference databaseReference, FragmentManager fragmentManager, String currentUser) {

        this.activity = activity;
        this.currentUser = currentUser;
        this.databaseReference = databaseReference;
        this.fragmentManager = fragmentManager;
        this.constraintLayout = constraintLayout;

        linearLayoutManager = (LinearLayoutManager) rvMessage.getLayoutManager();

        //  Display pop up progress dialog
        dialog = ProgressDialog.show(activity, "Preparing database", "Please wait...", true);
        databaseReference.orderByKey().limitToFirst(limit);

        // This listener fires once with the current data and again after every change under the
        // reference, so a deleted or edited post refreshes the whole list.
        databaseReference.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //  Reset message log and read all values from firebase
                items.clear();
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                    Post post = postSnapshot.getValue(Post.class);

                    // Snapshots that do not map to a Post are skipped rather than added as null
                    // rows.
                    if (post != null) {

                        items.add(post);

                    }

                }

                //  Notify recyclerview database has changed
                notifyDataSetChanged();
                dialog.dismiss();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                dialog.dismiss();
                // A cancelled read is reported as a sign-in problem in a Snackbar anchored to
                // constraintLayout.
                Snackbar.make(constraintLayout, "Permission denied. Please Login", Snackbar.LENGTH_LONG).show();

            }

        });

        dialog.dismiss();

        rvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down

                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: with 5 children on screen, the first visible at position 10 and
                        // 15 items in total, 5 + 10 >= 15, so the bottom is reached and loading
                        // becomes false.
                        if ( (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;
                        }

                    }

                }
            }
        });

    }

    @Override
    public PostAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //  Display cardview layout
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_post, parent, false);

        return new ViewHolder(layout);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Post item = items.get(position);

        //  Set the email, messages and date to display in recyclerview
        holder.tvUser.setText(item.getEmail());
        // Messages are stored as HTML, such as text with &nbsp; and <br />, so they are rendered
        // rather than shown raw.
        holder.tvMessage.setText(Html.fromHtml(item.getMessage()));
        Long date = item.getTime();

        // The stored time is read as epoch milliseconds and shown as a date only, for example
        // 2020-01-31.
        String postDate = (String) DateFormat.format("yyyy-MM-dd", date);
        holder.tvDate.setText(postDate);

        if (currentUser != null) {

            // The delete button shows for the post's author or the moderator account; the listener
            // removes the child at the post's uid, and the value listener then rebuilds the list.
            if (currentUser.equals(item.getEmail()) || currentUser.equals("moderator@mail.example")) {

                holder.btDelete.setVisibility(View.VISIBLE);

                holder.btDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //  Delete user's message
                        databaseReference.child(item.getUid()).removeValue();

                    }

                });

            } else {

                // INVISIBLE keeps the button's space in the layout, and setting it resets holders
                // recycled from deletable posts.
                holder.btDelete.setVisibility(View.INVISIBLE);

            }

        } else {

            holder.btDelete.setVisibility(View.INVISIBLE);

        }

        holder.tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the user's mail apps through a chooser, addressed to the post's author.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getEmail()));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Code Sheet");
                activity.startActivity(Intent.createChooser(emailIntent, "Chooser Title"));

            }
        });

        holder.tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the reply prefix from the text on screen. It is escaped again the same
                // way as new input, so "Hi there" becomes "Hi&nbsp;there", followed by a footer
                // with the replier's email and today's date. ResponseDialog later appends the
                // reply and writes the result over the post's message.
                String oldResponse = holder.tvMessage.getText() + "";
                String replacedOldMessage = TextUtils.htmlEncode(oldResponse).replaceAll(" ", "&nbsp;").replaceAll("\\n", "<br />");

                Date nowDate = new Date();
                long date = nowDate.getTime();
                String postDate = (String) DateFormat.format("yyyy-MM-dd", date);

                response = replacedOldMessage;
                response += "<br /><br />&raquo; &nbsp;<b>" + currentUser + "</b><small>&nbsp;&nbsp;" + postDate + "</small><br />";

                Bundle args = new Bundle();
                args.putString("response", response);
                args.putString("uid", item.getUid());

                ResponseDialog responseDialog = new ResponseDialog();
                responseDialog.setArguments(args);
                responseDialog.show(fragmentManager, "Sample Fragment");

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardviewPost;
        private ImageButton btDelete;
        private TextView tvUser, tvDate, tvMessage;

        ViewHolder(View view) {

            super(view);

            //  Find element ID's
            cardviewPost = view.findViewById(R.id.cardviewPost);

            btDelete = view.findViewById(R.id.btDelete);

            tvUser = view.findViewById(R.id.tvUser);
            tvDate = view.findViewById(R.id.tvDate);
            tvMessage = view.findViewById(R.id.tvMessage);

        }

    }

    /**
     * Fetches the next page of up to limit posts, ordered by the "desc" child and starting at the
     * last loaded post's uid.
     */
    private void loadMoreData() {

        //  Log the uid of the last loaded post
        Log.i("loadMoreData", "" + items.get(items.size()-1).getUid());

        dialog = ProgressDialog.show(activity, "Preparing database", "Please wait...", true);
        Query query = databaseReference.orderByChild("desc").startAt(items.get(items.size()-1).getUid()).limitToFirst(limit);

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The current last item is removed before the page is appended, since the query
                // starts from that post.
                items.remove(items.size() -1);
                notifyItemRemoved(items.size());

                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                    Post post = postSnapshot.getValue(Post.class);
                    items.add(post);

                }

                //  Notify recyclerview database has changed
                notifyDataSetChanged();
                dialog.dismiss();
                try {

                    Log.i("Post", "" + items.get(items.size()).getUid());

                } catch (IndexOutOfBoundsException e) {

                    loading = true;

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                dialog.dismiss();
                Snackbar.make(constraintLayout, "Permission denied. Please Login", Snackbar.LENGTH_LONG).show();

            }

        });

        dialog.dismiss();

    }

}
