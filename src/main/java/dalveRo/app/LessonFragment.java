/*
 * Lists the entries of one lesson and offers search and filtered views over them. onCreateView
 * reads the lesson from the arguments, loads its titles and index list plus this lesson's bookmark
 * and note lists, and shows the index list in a three-column grid. The bottom toolbar then swaps
 * the RecyclerView's layout and adapter between the full list, the bookmarks and the notes. The
 * search field suggests titles and opens the pager at the chosen one. All lists are read once per
 * view creation, so bookmark or note changes show only after the view is rebuilt.
 */
package dalveRo.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dalveRo.app.utils.DataBaseHelper;
import dalveRo.app.utils.LessonAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * lesson Fragment
 */

public class LessonFragment extends Fragment {

    private Toolbar toolbarBottom;
    private SearchView searchView;
    private DataBaseHelper mDBHelper;
    private String lesson;
    private String[] titles;
    private View layout;
    private RecyclerView recyclerView;
    /**
     * false stands for the three-column grid, which matches the layout set in onCreateView; only
     * the home item changes this flag.
     */
    private boolean isLinear;
    /**
     * Each list holds rows as maps, as returned by DataBaseHelper; LessonAdapter gets one of them
     * at a time.
     */
    private ArrayList<HashMap<String, Object>> indexList, bookMarkList, noteList;

    public LessonFragment getInstance(String lesson){
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putString("lesson", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must be non-null here, so the fragment needs the arguments that
        // getInstance sets.
        lesson = getArguments().getString("lesson");
        layout = inflater.inflate(R.layout.fragment_lesson, container, false);
        recyclerView = layout.findViewById(R.id.recyclerview_lesson);
        toolbarBottom = layout.findViewById(R.id.toolbar_bottom);
        toolbarBottom.inflateMenu(R.menu.bottom_menu);
        MenuItem searchMenuItem = toolbarBottom.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // mDBHelper is reassigned for each source: first the lesson, then the bookmark helper and
        // the note helper, each queried for this lesson.
        mDBHelper = new DataBaseHelper(getContext(), lesson);
        titles = mDBHelper.getTitles();
        indexList = mDBHelper.getIndexList();

        mDBHelper = new DataBaseHelper(getContext(), "bookmark");
        bookMarkList = mDBHelper.getBookmarkList(lesson);

        mDBHelper = new DataBaseHelper(getContext(), "note");
        noteList = mDBHelper.getNoteList(lesson);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The last argument is the lesson's full entry count. Every adapter built in this class
        // gets indexList.size(), even for the shorter bookmark and note lists.
        recyclerView.setAdapter(new LessonAdapter(getFragmentManager(), getContext(), lesson, indexList, indexList.size()));

        initSearchToolBar();
        return layout;
    }

    private void initSearchToolBar() {
        toolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The bookmark and note views always use a single column and leave isLinear
                    // unchanged, so the next home press decides from the value home last set. For
                    // example, after bookmarks with isLinear false, home shows the full list in
                    // one column.
                    case R.id.action_bookmark:
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.setAdapter(new LessonAdapter(getFragmentManager(), getContext(), lesson, bookMarkList, indexList.size()));

                        break;
                    case R.id.action_note:
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.setAdapter(new LessonAdapter(getFragmentManager(), getContext(), lesson, noteList, indexList.size()));
                        break;
                    // Home toggles between one column and the three-column grid over the full
                    // index list.
                    case R.id.action_home:
                        if (! isLinear) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(new LessonAdapter(getFragmentManager(), getContext(), lesson, indexList, indexList.size()));
                            isLinear = true;
                        }else {
                            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                            recyclerView.setAdapter(new LessonAdapter(getFragmentManager(), getContext(), lesson, indexList, indexList.size()));
                            isLinear = false;
                        }
                        break;
                }
                // Returns false for every item, including the ones handled above.
                return false;
            }
        });

        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // Suggestions come from the titles array, and each row is drawn in a fixed color at 15 sp.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.parseColor("#FAFAFA"));
                textView.setTextSize(15);
                return view;
            }
        };
        searchAutoComplete.setAdapter(adapter);

        searchView.clearFocus();
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The items are entries of titles, so the cast holds. The title is mapped back to
                // its index through a fresh lesson helper, which mDBHelper points to from here on.
                String selectedTitle = (String) adapterView.getItemAtPosition(position);
                mDBHelper = new DataBaseHelper(getContext(), lesson);
                int index = mDBHelper.getIndex(selectedTitle);

                Bundle arg = new Bundle();
                arg.putString("lesson", lesson);
                arg.putInt("listSize", indexList.size());
                arg.putInt("index", index);
                CodePageContainer fragment = new CodePageContainer();
                fragment.setArguments(arg);
                // Replaces the view in R.id.container with a pager opened at that index, spanning
                // the whole lesson.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

                // Collapsing the search view and clearing its focus closes the search field after
                // the jump.
                searchView.setIconified(true);
                searchView.clearFocus();

            }
        });
    }//end of initSearchToolBar
}
