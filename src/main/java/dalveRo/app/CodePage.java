/*
 * Shows one indexed entry of a lesson. onCreate reads the lesson name, the 1-based index and the
 * list size from its arguments, along with the saved text size. onCreateView loads that entry's
 * title and HTML code through DataBaseHelper, renders the code in a WebView, and shows any stored
 * note and bookmark state. A long press on the code opens a bottom popup whose buttons raise the
 * bookmark alert, a text-size seek bar or the note dialog, each given the same lesson, title,
 * index and list size. The text size is kept in default shared preferences as a string and is
 * shared by the note text, the WebView and the seek bar.
 */
package dalveRo.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import dalveRo.app.utils.DataBaseHelper;
import dalveRo.app.utils.NoteDialog;
import dalveRo.app.utils.Utils;

/**
 * fragment container for code page.
 */

public class CodePage extends Fragment {

    /**
     * lesson comes from the arguments; title and code are filled in onCreateView and are read
     * later by the popup and note listeners.
     */
    private String lesson, title, code;
    /**
     * index is 1-based and listSize is the lesson's entry count, both from the arguments; textSize
     * is the value given to TextView.setTextSize and WebSettings.setDefaultFontSize, and the seek
     * bar never stores a value below 10.
     */
    private int index, listSize, textSize;
    /**
     * Holds whichever popup was created last; the text-size button replaces it with the seek bar
     * popup, so later dismiss calls act on that one.
     */
    private PopupWindow mPopupWindow;
    private SharedPreferences settings;

    /**
     * Builds a new, separate fragment carrying the arguments that onCreate reads back; the
     * receiver itself is not changed, so callers must use the returned instance. index is 1-based,
     * as CodePageContainer passes position + 1.
     */
    public CodePage getInstance(String lesson, int index, int listSize){
        CodePage fragment = new CodePage();
        Bundle args = new Bundle();
        args.putString("lesson", lesson);
        args.putInt("index", index);
        args.putInt("listSize", listSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: a null lesson, and zero for index and
        // list size.
        if (args != null){
            lesson = args.getString("lesson");
            index = args.getInt("index");
            listSize = args.getInt("listSize");
        }
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The setting is stored as a string, with "15" as the default when none was saved; a
        // stored value that is not a decimal integer makes Integer.parseInt throw.
        String size = settings.getString("textSize", "15");
        textSize = Integer.parseInt(size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_code, container, false);
        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvNote = layout.findViewById(R.id.tvNote);
        CardView cardView = layout.findViewById(R.id.cardviewTitle);

        tvNote.setTextSize(textSize);

        // The lesson name selects what this helper reads, so the title and code come from that
        // lesson; the title then serves as the key for the note and bookmark lookups below.
        DataBaseHelper databaseHelper = new DataBaseHelper(getContext(), lesson);
        code = databaseHelper.getCodeByIndex(index);
        title = databaseHelper.getTitleByIndex(index);
        tvTitle.setText(title);

//      get and show note
        final DataBaseHelper noteDBHelper = new DataBaseHelper(getContext(), "note");
        // A null note leaves tvNote as the layout inflated it; otherwise the note is parsed as
        // HTML and shown.
        String note = noteDBHelper.getNote(lesson, title);
        if (note != null){
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setText(Html.fromHtml(note));
        }

        // Tapping the title card hands the activity's fragment manager and the lesson to
        // Utils.reloadFragment.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.reloadFragment(getActivity().getSupportFragmentManager(), lesson);
            }
        });

        DataBaseHelper bookmarkDBHelper = new DataBaseHelper(getContext(), "bookmark");
        String markedString = bookmarkDBHelper.getBookmark(lesson, title);
        // Any non-null bookmark string counts as bookmarked and tints the card. The color is only
        // chosen when the view is built, so a changed bookmark shows once the page is recreated.
        if (markedString != null) {
            cardView.setCardBackgroundColor(0xffcddc39);
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
        }

        WebView webView = layout.findViewById(R.id.wvCode);
        webView.setBackgroundColor(0xfff0f0f0);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        final WebSettings webSettings = webView.getSettings();
        // Set before loading, so the first render already uses the saved size; the seek bar later
        // changes this same settings object to resize the open page.
        webSettings.setDefaultFontSize(textSize);
        // Renders the code string as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null, code, "text/html", "utf-8", null);
        // Returning true consumes the long press. Each long press builds a new bottom popup from
        // popup_bottom and wires its three buttons.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.popup_bottom, null);
                mPopupWindow = new PopupWindow(
                        customView,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // setElevation exists only from Lollipop on; older versions show the popup without
                // elevation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setElevation(50.0f);
                }
                mPopupWindow.setTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

                Button highLightBT = customView.findViewById(R.id.popup_highlight);
                highLightBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bookmark alert gets the prompt, the button labels and this page's
                        // lesson, title, index and list size; the popup held in mPopupWindow is
                        // dismissed right after.
                        Utils.bookMarkAlert(getContext(), getActivity().getSupportFragmentManager(), "Bookmark this code?", null, "Save", "Delete", lesson, title, index, listSize);
                        mPopupWindow.dismiss();
                    }
                });

                Button textSizeBT = customView.findViewById(R.id.popup_textsize);
                textSizeBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.popup_seekbar, null);

                        final SeekBar seekBar = customView.findViewById(R.id.seekBar);
                        // The seek bar starts at the current size, for example 15 when nothing was
                        // saved.
                        seekBar.setProgress(textSize);

                        final TextView tvTextSize = customView.findViewById(R.id.tvTextsize);
                        tvTextSize.setText("" + textSize);
                        mPopupWindow = new PopupWindow(
                                customView,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT

                        );
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mPopupWindow.setElevation(50.0f);
                        }
                        mPopupWindow.setTouchable(true);
                        mPopupWindow.setFocusable(true);
                        // Shown 200 px down from the top, anchored on the page's view for the window
                        // token, as the bottom popup is.
                        mPopupWindow.showAtLocation(layout, Gravity.TOP, 0, 200);

                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                // Values under 10 are pushed back to 10, which fires this callback
                                // again with 10 and saves that, so dragging to 7 stores "10". Any
                                // other value is saved as a string, shown in the label, kept in
                                // textSize and applied to the WebView at once. tvNote keeps its
                                // old size until the view is rebuilt.
                                if (progress < 10){
                                    seekBar.setProgress(10);
                                }else {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("textSize", "" + progress);
                                    editor.apply();
                                    tvTextSize.setText(""+progress);
                                    textSize = progress;
                                    webSettings.setDefaultFontSize(textSize);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {}
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {}
                        });
                    }
                });

                // Opens NoteDialog with the same four arguments the note text listener passes,
                // then dismisses the popup held in mPopupWindow.
                Button noteBT = customView.findViewById(R.id.popup_note);
                noteBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("lesson", lesson);
                        bundle.putString("title", title);
                        bundle.putInt("listSize", listSize);
                        bundle.putInt("index", index);
                        NoteDialog dialog = new NoteDialog();
                        dialog.setArguments(bundle);
                        dialog.show(getActivity().getSupportFragmentManager(), "Sample Fragment");
                        mPopupWindow.dismiss();
                    }
                });

                return true;
            }
        });

        // Tapping a shown note opens the same NoteDialog, keyed by lesson and title, without going
        // through the popup.
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("lesson", lesson);
                bundle.putString("title", title);
                bundle.putInt("listSize", listSize);
                bundle.putInt("index", index);
                NoteDialog dialog = new NoteDialog();
                dialog.setArguments(bundle);
                dialog.show(getActivity().getSupportFragmentManager(), "Sample Fragment");
            }
        });
        return layout;
    }//end of onCreateView
}
