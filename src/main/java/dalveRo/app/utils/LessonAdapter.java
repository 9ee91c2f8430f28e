/*
 * Shows a lesson's index entries as cards in a RecyclerView and opens the chosen entry's code page
 * when a card is tapped. Each bind looks up the entry's title, for the adapter's lesson, in two
 * local tables: "note" decides whether the note icon shows, and "bookmark" decides the card
 * colour. On a tap, the lesson's own table turns the title into an index. That index, the lesson
 * and the stored list size go in a Bundle to a new CodePageContainer, which replaces whatever is
 * in R.id.container.
 */
package dalveRo.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalveRo.app.CodePageContainer;
import dalveRo.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {

    private ArrayList<HashMap<String, Object>> indexList;
    private int listSize;
    private String lesson;
    private Context context;
    private FragmentManager fragmentManager;

    public LessonAdapter(FragmentManager fragmentManager, Context context, String lesson, ArrayList<HashMap<String, Object>> indexList, int listSize) {

        this.fragmentManager = fragmentManager;
        this.context = context;
        this.lesson = lesson;
        this.indexList = indexList;
        this.listSize = listSize;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //  Display Card Layout
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_lesson, parent, false);

        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The title is both the shown text and the key for the note, bookmark and index lookups,
        // so each map in indexList needs a String under "Title".
        final String title = (String) indexList.get(position).get("Title");

        //  Load notes database, check if a note is associated with specific index
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context, "note");
        String note = dataBaseHelper.getNote(lesson, title);
        // Both branches set visibility because holders are recycled; without the else, a card
        // reused from a noted entry would keep its icon.
        if (note != null) {

            holder.ivNote.setVisibility(View.VISIBLE);

        } else {

            holder.ivNote.setVisibility(View.GONE);

        }

        //  Set title value
        holder.tvTitle.setText(Html.fromHtml(title));

        //  Load bookmark database to check if a bookmark exists in specific index
        DataBaseHelper dataBase = new DataBaseHelper(context, "bookmark");
        String bookmark = dataBase.getBookmark(lesson, title);

        if (bookmark != null) {

            // Bookmarked cards get a distinct colour; the else branch resets to white for the same
            // recycling reason as the note icon.
            holder.cardViewList.setCardBackgroundColor(0xfff9fbe7);

        } else {

            holder.cardViewList.setCardBackgroundColor(Color.WHITE);

        }

        holder.cardViewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DataBaseHelper mDBHelper = new DataBaseHelper(context, lesson);
                // The position passed on is the index the lesson's table gives for this title, not
                // the adapter position.
                int index = mDBHelper.getIndex(title);

                Bundle bundle = new Bundle();
                bundle.putString("lesson",  lesson);
                // listSize is the value given to the constructor, passed through unchanged; it is
                // not read from indexList.
                bundle.putInt("listSize", listSize);
                bundle.putInt("index", index);

                CodePageContainer fragment = new CodePageContainer();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

            }
        });

    }

    @Override
    public int getItemCount() {

        // The row count comes from indexList, not from listSize, so the two can differ.
        return indexList.size();

    }

    //  Initialize elements
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView ivNote;
        CardView cardViewList;

        ViewHolder(View v) {

            super(v);

            tvTitle = v.findViewById(R.id.tvTitle);
            cardViewList = v.findViewById(R.id.cardviewLesson);
            ivNote = v.findViewById(R.id.ivNote);

        }
    }

}
