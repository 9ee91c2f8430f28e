package dalveRo.app.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import dalveRo.app.CodePageContainer;
import dalveRo.app.R;

public class NoteDialog extends DialogFragment {

    private EditText etNote;
    private String title, note, lesson, savedNote;
    private DataBaseHelper dataBaseHelper;
    private int listSize, index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.diaglog_note, container, false);

        etNote = rootView.findViewById(R.id.etNote);
        Button btSaveNote = rootView.findViewById(R.id.btSaveNote);
        Button btDeleteNote = rootView.findViewById(R.id.btDeleteNote);

        getDialog().setTitle("Note");
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        Bundle mArgs = getArguments();
        lesson = mArgs.getString("lesson");
        title = mArgs.getString("title");
        listSize = mArgs.getInt("listSize");
        index = mArgs.getInt("index");

        //  Load note database to check if a note exists for specific index
        dataBaseHelper = new DataBaseHelper(getContext(), "note");
        note = dataBaseHelper.getNote(lesson, title);

        if (note != null) {

            //  If notes exists, substitute all &nbsp; and line breaker with space and \n
            etNote.setText(Html.fromHtml(note));

            if (!note.isEmpty()) {
                btSaveNote.setText("Update");
            }

        } else if (note == null) {

            btDeleteNote.setText("Cancel");

        }

        btSaveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  Get user input for note
                savedNote = etNote.getText().toString();

                //  Escape the text as HTML, then substitute all spaces with &nbsp; and line breaker with <br />
                String replacedNote = TextUtils.htmlEncode(savedNote).replaceAll(" ", "&nbsp;").replaceAll("\\n", "<br />");

                if (replacedNote.isEmpty()) {

                    //  If current note is empty, then delete note
                    dataBaseHelper.noteDelete(lesson, title);

                } else {

                    //  If current note is not empty and a previous note DNE, then insert into database
                    if (!replacedNote.isEmpty() && note == null) {

                        dataBaseHelper.noteInsert(lesson, title, replacedNote);

                    } else if (!replacedNote.isEmpty() && note != null) {

                        dataBaseHelper.noteUpdate(lesson, title, replacedNote);

                    }

                }

                loadCodeFragment();
                dismiss();

            }

        });

        btDeleteNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //  Delete data from database
                dataBaseHelper.noteDelete(lesson, title);

                loadCodeFragment();
                dismiss();

            }

        });

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void loadCodeFragment() {

        //  Put string arguments
        Bundle bundle = new Bundle();
        bundle.putString("lesson", lesson);
        bundle.putInt("index", index);
        bundle.putInt("listSize", listSize);

        CodePageContainer codeFragment = new CodePageContainer();
        codeFragment.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.container, codeFragment).commit();

    }

}
