/*
 * Main screen: a ViewPager with five pages (timer, news, voucher, community, info), each backed by
 * one fragment that the inner TabListener creates and tracks. onCreate wires the pager, the title
 * indicator and the action-bar tabs to that adapter and initialises AlarmStorage. It then either
 * asks once about news sources or schedules the delayed RSS check. Page positions are fixed by the
 * order of the addTab calls, and getPageTitle and showCommunityFragment rely on those numbers.
 * Other code reaches the fragments through updateNewsFragment and showCommunityFragment, which
 * look them up by class.
 */
package src.schimi.dsotimer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.rssfeed.RSSFeedChecker;
import src.schimi.dsotimer.fragments.ChangeLogFragment;
import src.schimi.dsotimer.fragments.DSOFragment;
import src.schimi.dsotimer.fragments.GutscheinFragment;
import src.schimi.dsotimer.fragments.NewsFragment;
import src.schimi.dsotimer.fragments.TimerFragment;
import src.schimi.dsotimer.fragments.community.CommunityFragment;

public class DSOTimerActivity extends SherlockFragmentActivity {

    public final static String TAG = "DSOTimerActivity";

    /**
     * Preference key under which DefaultPreferences stores the edit state.
     */
    public static String editStateKey = "editState";

    public static final int SETTINGS_ID = 999;

    private Locale locale = null;

    int currentPosition = 0;


    TabListener mTabsAdapter;
    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call stays ahead of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setSupportProgressBarVisibility(false);
        setSupportProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.main);




        mViewPager = (ViewPager)findViewById(R.id.fragment_place);
        // With five pages and a limit of four, every page stays in range of any current page (from
        // page 0, pages 1 to 4 are kept), so paging never destroys a page's fragment view.
        mViewPager.setOffscreenPageLimit(4);
        // The TabListener constructor already attaches itself as the pager's adapter.
        mTabsAdapter = new TabListener(this, mViewPager);


        mViewPager.setAdapter(mTabsAdapter);
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);
        titleIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        // The indicator takes over the pager's page-change callbacks, so the adapter is registered
        // on the indicator to still receive onPageSelected.
        titleIndicator.setOnPageChangeListener(mTabsAdapter);
    	// The AlarmStorage singleton is initialised with this activity before the tabs and their
    	// fragments are created.
    	AlarmStorage.getInstance().init(this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

    	actionBar.setTitle(R.string.app_name);
    	
    	
        ActionBar.Tab timerTab = actionBar.newTab()
        		.setText(R.string.tabNameTimer);

    	
        ActionBar.Tab newsTab = actionBar.newTab()
        		.setText(R.string.tabNameNews);
    	
    	// The order of the addTab calls sets page indices 0 to 4. getPageTitle and the index 3 in
    	// showCommunityFragment assume exactly this order.
    	mTabsAdapter.addTab(timerTab, TimerFragment.class, null);
    	mTabsAdapter.addTab(newsTab, NewsFragment.class, null);

    	ActionBar.Tab voucherTab = actionBar.newTab()
        		.setText(R.string.tabNameVoucher);
    	mTabsAdapter.addTab(voucherTab, GutscheinFragment.class, null);

        ActionBar.Tab communityTab = actionBar.newTab()
                .setText("Community");
        mTabsAdapter.addTab(communityTab, CommunityFragment.class, null);

    	ActionBar.Tab changelogTab = actionBar.newTab()
        		.setText(R.string.tabNameInfo);
    	mTabsAdapter.addTab(changelogTab, ChangeLogFragment.class, null);

    	
    	restore(savedInstanceState);


        // While the question is pending, the feed is loaded only from handleOkClick, which first
        // stores false for the question. Otherwise the feed is loaded at once.
        if(NewsPreferences.askForNewsSources(getApplicationContext())){
            new NewsSourcesDialog() {
                @Override
                void handleOkClick() {
                    NewsPreferences.setAskForNewsSources(DSOTimerActivity.this.getApplicationContext(), false);
                    DSOTimerActivity.this.loadRSSFeed();
                }
            }.show(this);
        } else {
            loadRSSFeed();
        }

    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {

        // The label text is copied to the clipboard while the menu is being built, before any item
        // is chosen. The view must contain a contentLabel TextView.
        menu.add(0, v.getId(), 0, "text kopieren");
        TextView content = (TextView)v.findViewById(R.id.contentLabel);
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(content.getText());
    }

    /**
     * The Handler is bound to the looper of the calling thread, so handleMessage runs there (the
     * UI thread when called from onCreate). A separate thread only sleeps five seconds and then
     * sends an empty message, which keeps the wait off the UI thread.
     */
    private void loadRSSFeed() {
        final Handler loadHelper = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handler start bin ich...");

                long start = System.currentTimeMillis();
                // The RSS checker is started only if news checking is enabled in NewsPreferences.
                if(NewsPreferences.isCheckForNews(getApplicationContext())){
                    RSSFeedChecker.initRSSFeedCheckerFirst(getApplicationContext(), RSSFeedChecker.ten_seconds);
                }
                Log.d(TAG, "inited rss kram " + (System.currentTimeMillis() - start ) + " ms");
            }
        };
        Runnable r = new Runnable() {
            public void run() {
                // wait a few seconds before the feed check is started on the UI thread
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "runnable los gehts...");
                loadHelper.sendEmptyMessage(0);

            }
        };
        Thread t = new Thread(r);
        t.start();
    }


    /**
     * Only logs; no saved state is read from the bundle.
     */
    public void restore(Bundle savedInstanceState) {
    	Log.d(TAG, "restore");
    }

    public void setCurrentPosition(int pos){
        currentPosition = pos;
    }

    /**
     * Does nothing when no NewsFragment is tracked; getFragment logs an error in that case.
     */
    public void updateNewsFragment(){
        if(mTabsAdapter.getFragment(NewsFragment.class) != null){
            NewsFragment fr = (NewsFragment)mTabsAdapter.getFragment(NewsFragment.class);
            fr.reloadAdapter();
        }
    }

    public void showCommunityFragment(String post_id){
        if(mTabsAdapter.getFragment(CommunityFragment.class) != null){
            CommunityFragment fr = (CommunityFragment)mTabsAdapter.getFragment(CommunityFragment.class);
            fr.showNews(post_id);
            // Index 3 is the community page, given the tab order built in onCreate.
            mViewPager.setCurrentItem(3);
        } else {
            // Shown when no fragment of that class is tracked.
            Toast.makeText(getApplicationContext(), "frag nicht gefunden", Toast.LENGTH_SHORT).show();
        }



    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * doInBackground posts an empty runnable to the UI thread and returns a fixed string;
     * onPostExecute only logs.
     */
    private class AdMobAdLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG, "doInBackground");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });


            Log.d(TAG, "doInBackground done");
            return "nix";
        }

        @Override
        protected void onPostExecute(String o) {
            Log.d(TAG, "fertig");
        }
    }
    
    /**
     * Connects the action bar tabs with the ViewPager and keeps one
     * fragment per tab.
     */
    public class TabListener extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener{
        private final Context mContext;
        private final ActionBar mActionBar;
        private final ViewPager mViewPager;
        /**
         * mTabs and fragments are parallel lists: index i holds the tab info and the fragment for
         * page i.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();


        @Override
        public void destroyItem(View container, int position, Object object) {
            // Both destroyItem overloads only add logging after the default behaviour.
            super.destroyItem(container, position, object);
            Log.d(TAG, "destroyitem view");
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Log.d(TAG, "destroyitem viewgroup " + container.toString() + " pos: " + position);
        }

        class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }
        

        public TabListener(SherlockFragmentActivity activity, ViewPager pager) {
        	super(activity.getSupportFragmentManager());
            mContext = activity;
            mActionBar = activity.getSupportActionBar();
            mViewPager = pager;
            // The adapter attaches itself to the pager here, so constructing it is enough to bind
            // the two.
            mViewPager.setAdapter(this);
        }

        public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            // The TabInfo is stored as the tab's tag; onTabSelected finds the page by comparing
            // this tag by reference.
            tab.setTag(info);
            tab.setTabListener(this);
            mTabs.add(info);
            mActionBar.addTab(tab);


            // The fragment is instantiated right away, so getFragment can find it before the pager
            // has shown its page.
            Fragment f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            fragments.add(f);
            // Makes the pager re-read getCount so the new page becomes reachable.
            notifyDataSetChanged();
        }

        /**
         * Matches the exact runtime class with equals, so a subclass does not match. The first
         * match in page order wins, and null is returned with an error log when none matches.
         */
        public Fragment getFragment(Class fragment){
        	for(Fragment f : fragments){
        		if(f.getClass().equals(fragment)){
        			return f;
        		}
        	}
        	Log.e(TAG, "fehler, fragment null");
        	return null;
    }
            

        /**
         * After the activity is recreated the pager shows the fragments that the manager restored,
         * not those made in addTab, so the list keeps the one that is shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, or otherwise
            // calls getItem.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // set needs position to be below the list size, which holds because addTab adds one
            // fragment per tab.
            fragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
        	return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {



            TabInfo info = mTabs.get(position);
            Fragment f;
            Log.d(TAG, "fragments: " + fragments.size());

            // Positions already filled by addTab return the cached fragment. The else branch
            // appends, so the new fragment sits at this position only when position equals the
            // current list size.
            if(fragments.size() > position && fragments.get(position) != null ){
                f = fragments.get(position);
            } else {
                Log.d(TAG, "init fragment");
                f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
                fragments.add(f);
            }



    		return f;
        }



        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            Log.d(TAG, "onPageSelected");
            Fragment fragment = fragments.get(i);
            // Each DSOFragment gets one callback per page change: onShow for the selected page and
            // onNotShow for every other page.
            for(Fragment f : fragments){
                if(f instanceof DSOFragment){
                    if(f.equals(fragment)){
                        ((DSOFragment)f).onShow();
                    } else {
                        ((DSOFragment)f).onNotShow();
                    }
                }


            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Object tag = tab.getTag();
            for (int i=0; i<mTabs.size(); i++) {
                // Tags are compared by reference with the TabInfo objects stored in addTab, and
                // the pager moves to the matching index.
                if (mTabs.get(i) == tag) {
                    mViewPager.setCurrentItem(i);
                }
            }
            Log.d(TAG, "select");
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String ret = "";
            // Titles must follow the addTab order in onCreate; position 3 gives "Community". Any
            // position outside 0 to 4 logs an error and returns "fehler".
            switch (position){
                case 0:
                    ret = mContext.getResources().getString(R.string.tabNameTimer);
                    break;
                case 1:
                    ret = mContext.getResources().getString(R.string.tabNameNews);
                    break;
                case 2:
                    ret = mContext.getResources().getString(R.string.tabNameVoucher);
                    break;
                case 3:
                    ret = "Community";
                    break;
                case 4:
                    ret = mContext.getResources().getString(R.string.tabNameInfo);
                    break;
                default:
                    Log.e(TAG, "Fehler, kann position nicht zuordnen: " + position);
                    ret = "fehler";

            }
            return ret;
        }
    }






}
