/*
 * Collects a reply and writes it into an existing post. The "response" argument is the HTML prefix
 * built by PostAdapter, and "uid" names the post. On send, the typed text is escaped and appended
 * in bold, and if the input was not empty the result replaces post/<uid>/message. The dialog
 * closes after each send.
 */
package dalveRo.app.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import dalveRo.app.R;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ResponseDialog extends DialogFragment {

    private EditText etMessage;
    private String message, response, uid;
    private boolean isEnChar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.message_response, container, false);

        etMessage = rootView.findViewById(R.id.etResponseMessage);

        ImageButton ibSend = rootView.findViewById(R.id.ibResponseSend);

        getDialog().setTitle("Response");
        // Back and outside touches cannot close the dialog, so the send button is the only way
        // out.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        Bundle mArgs = getArguments();
        response = mArgs.getString("response");
        uid = mArgs.getString("uid");

        ibSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  Get message
                message = etMessage.getText().toString();

                //  Determine if message consists only of english characters
                isEnChar = message.matches("^[A-Za-z\\-'. ]+");

                //  Escape the text as HTML, then replace spaces with &nbsp; and line breaks with <br />
                String replacedMessage = TextUtils.htmlEncode(message).replaceAll(" ", "&nbsp;").replaceAll("\\n", "<br />");
                // "it's ok" becomes <b>it&#39;s&nbsp;ok</b>; the field holds the appended text
                // even when nothing is written.
                response += "<b>" + replacedMessage + "</b>";

                // Empty input writes nothing but still closes the dialog.
                if (!message.isEmpty()) {

                    //  Get database reference instance pointing to post
                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference("post");

                    DatabaseReference ref = postDatabase.child(uid).child("message");
                    ref.setValue(response);

                }

                dismiss();

            }

        });

        return rootView;

    }

    @Override
    public void onStart() {

        super.onStart();
        // Widens the dialog to full screen width; this runs in onStart because the window is ready
        // by then.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

}
