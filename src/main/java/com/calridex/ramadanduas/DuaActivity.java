/*
 * Shows a swipeable pager of duas, one page per entry in the names string array. Each page shows a
 * title, the Arabic text and an English translation, and tapping the Arabic text plays a bundled
 * sound asset. onCreate loads the three string arrays and three typefaces into static fields,
 * which the static fragment reads when it builds its view, so onCreate must run before any page is
 * built. A screen wake lock is held from onResume to onPause, and a banner ad is loaded unless
 * MainActivity.mIsPremium is set. Each fragment owns at most one MediaPlayer, released when
 * playback ends, when the fragment stops, or when the pager selects a page.
 */
package com.calridex.ramadanduas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class DuaActivity extends AppCompatActivity {
    /**
     * Parallel static arrays read by index from the fragment. The page count comes from titles, so
     * arabic and english need at least as many entries as titles.
     */
    public static String[] titles;
    public static String[] arabic;
    public static String[] english;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the static fragment can attach its page-change listener; it holds the pager of the
     * most recently created activity.
     */
    private static ViewPager mViewPager;
    /**
     * Set in onCreate and read by every fragment's onCreateView.
     */
    private static Typeface titletypeface, englishtypeface, arabictypeface;
    /**
     * Zero-based index of the page to open first; stays 0 when the intent has no "pos" extra.
     */
    int position = 0;
    private PowerManager pm = null;
    /**
     * Created in onCreate but not held there; onResume acquires it and onPause releases it.
     */
    private PowerManager.WakeLock wl = null;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The arrays are loaded before the adapter is attached, because the adapter's getCount and
        // each fragment read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua);
        ActionBar actionBar = getSupportActionBar();

        // Recolours the title the action bar already holds, so it runs on the title set up for
        // this activity.
        setActionbarTextColor(actionBar, Color.BLACK);

        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            // The hasExtra check keeps the default page 0 when the caller passes no position.
            if (intent.hasExtra("pos"))
                position = intent.getIntExtra("pos", 0);
        }
        titletypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
        englishtypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
        // One Arabic typeface serves both the bismillah line and the dua text.
        arabictypeface = Typeface.createFromAsset(getAssets(), "UthmanicHafs1Ver09.otf");
        titles = getResources().getStringArray(R.array.names);
        arabic = getResources().getStringArray(R.array.arabic);
        english = getResources().getStringArray(R.array.english);

        // Create the adapter that will return a fragment for each
        // section of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Page index n is backed by a fragment built with section number n + 1, so "pos" 4 opens
        // the fifth dua.
        mViewPager.setCurrentItem(position);

        //screen wake lock
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A bright-screen lock tagged with the app name keeps the display on while the activity is
        // in front.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getResources().getString(R.string.app_name));

        // ad view from layout
        AdView adView = (AdView) findViewById(R.id.adView);

        // check if it's premium version
        if (!MainActivity.mIsPremium) {
            // Ads are shown only for non-premium users; GONE keeps the hidden view from taking
            // layout space.
            adView.setVisibility(View.VISIBLE);
            // The request registers a test device and the emulator, so ads served on those get
            // test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("A37200AF41257446FF84BF6437866489")  // test device ID
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            adView.loadAd(adRequest);
        } else adView.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        // Each acquire here is paired with the release in onPause; wake locks count references by
        // default, so the pairing keeps the count balanced.
        super.onResume();
        // blocking wake lock
        if (wl != null) wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //release wake lock
        if (wl != null) wl.release();
    }

    /**
     * This method will change color of action bar title text.
     */
    private void setActionbarTextColor(ActionBar actBar, int color) {

        // The span covers the whole title, from 0 to its length, so a 12-character title is
        // coloured over indices 0 to 12. SPAN_EXCLUSIVE_EXCLUSIVE leaves text later inserted at
        // either edge uncoloured.
        String title = actBar.getTitle().toString();
        Spannable spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new ForegroundColorSpan(color), 0
                , spannableTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actBar.setTitle(spannableTitle);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    @SuppressWarnings("deprecation")
    public static class PlaceholderFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "position";
        /**
         * Null means nothing is playing. play only starts when this is null, so a tap during
         * playback is ignored.
         */
        private MediaPlayer mediaPlayer;
        /**
         * Kept so the listener added by an earlier onCreateView can be removed before a new one is
         * added.
         */
        private ViewPager.OnPageChangeListener pageChangeListener;

        /**
         * Assets live inside the APK, so the player is fed the asset's descriptor with its start
         * offset and length rather than a path. prepare is synchronous, and start follows at once.
         * On IOException, any half-built player is released and the field is reset to null so a
         * later tap can try again.
         */
        public void play(String fileName) {
            if (mediaPlayer == null) {
                try {
                    AssetFileDescriptor afd = getResources().getAssets().openFd("sound/" + fileName);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    if (mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnErrorListener(this);
                    } else {
                        Log.e("Home", "Unable to create media player for file");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }

        public PlaceholderFragment() {
        }

        @Override
        public void onStop() {
            super.onStop();
            // Releasing here stops audio once the page is no longer visible.
            stop(mediaPlayer);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Releases the finished player and clears the field so the next tap builds a fresh
            // one.
            if (mp != null) mp.release();
            mediaPlayer = null;
        }

        /**
         * Releases the player it is given and always clears the field. Callers pass the field
         * itself.
         */
        public void stop(MediaPlayer mp) {
            if (mp != null) mp.release();
            mediaPlayer = null;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false marks the error as unhandled, so MediaPlayer then calls
            // onCompletion, which releases the player.
            return false;
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int position) {
            // The one-based section number goes into the arguments so it survives when the
            // framework re-creates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_dua, container, false);
            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            TextView txtBismi = (TextView) rootView.findViewById(R.id.txtBismilha);
            TextView txtArabic = (TextView) rootView.findViewById(R.id.txtArabic);
            TextView txtTran = (TextView) rootView.findViewById(R.id.txtTranslation);

            // Converts the one-based section number back to an array index; page 0 is built with 1
            // and reads index 0.
            final int position = getArguments().getInt(ARG_SECTION_NUMBER) - 1;

            txtTitle.setText(titles[position]);
            txtTitle.setTypeface(DuaActivity.titletypeface);

            // The bismillah text comes from the layout; only its typeface and colour are set here.
            txtBismi.setTypeface(DuaActivity.arabictypeface);


            txtArabic.setText(arabic[position]);
            txtArabic.setTypeface(DuaActivity.arabictypeface);

            txtTran.setText(english[position]);
            txtTran.setTypeface(DuaActivity.englishtypeface);

            txtTitle.setTextColor(getResources().getColor(R.color.colorTitle));
            txtBismi.setTextColor(getResources().getColor(R.color.colorTitle));
            txtArabic.setTextColor(getResources().getColor(R.color.colorArabic));
            txtTran.setTextColor(getResources().getColor(R.color.colorTranslation));

            // The first time through, the field is still null. On later view creations the old
            // listener is removed, so each fragment keeps a single listener on the shared pager.
            mViewPager.removeOnPageChangeListener(pageChangeListener);
            mViewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every live fragment registers such a listener, so selecting any page
                    // releases the players of all pages that still have views.
                    stop(mediaPlayer);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });

            txtArabic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Index n plays ramday with n + 1 in two digits; for example, index 9 plays
                    // ramday10.mp3. Any index outside 0 to 29 falls back to ramday01.mp3.
                    switch (position) {
                        case 0:
                            play("ramday01.mp3");
                            break;
                        case 1:
                            play("ramday02.mp3");
                            break;
                        case 2:
                            play("ramday03.mp3");
                            break;
                        case 3:
                            play("ramday04.mp3");
                            break;
                        case 4:
                            play("ramday05.mp3");
                            break;
                        case 5:
                            play("ramday06.mp3");
                            break;
                        case 6:
                            play("ramday07.mp3");
                            break;
                        case 7:
                            play("ramday08.mp3");
                            break;
                        case 8:
                            play("ramday09.mp3");
                            break;
                        case 9:
                            play("ramday10.mp3");
                            break;

                        case 10:
                            play("ramday11.mp3");
                            break;
                        case 11:
                            play("ramday12.mp3");
                            break;
                        case 12:
                            play("ramday13.mp3");
                            break;
                        case 13:
                            play("ramday14.mp3");
                            break;
                        case 14:
                            play("ramday15.mp3");
                            break;
                        case 15:
                            play("ramday16.mp3");
                            break;
                        case 16:
                            play("ramday17.mp3");
                            break;
                        case 17:
                            play("ramday18.mp3");
                            break;
                        case 18:
                            play("ramday19.mp3");
                            break;
                        case 19:
                            play("ramday20.mp3");
                            break;
                        case 20:
                            play("ramday21.mp3");
                            break;

                        case 21:
                            play("ramday22.mp3");
                            break;
                        case 22:
                            play("ramday23.mp3");
                            break;
                        case 23:
                            play("ramday24.mp3");
                            break;
                        case 24:
                            play("ramday25.mp3");
                            break;
                        case 25:
                            play("ramday26.mp3");
                            break;
                        case 26:
                            play("ramday27.mp3");
                            break;
                        case 27:
                            play("ramday28.mp3");
                            break;
                        case 28:
                            play("ramday29.mp3");
                            break;
                        case 29:
                            play("ramday30.mp3");
                            break;
                        default:
                            play("ramday01.mp3");
                            break;
                    }
                }
            });
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Adds one so the fragment gets a one-based section number, which it turns back into
            // an index.
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Reads the static titles, which onCreate loads before this adapter is attached.
         */
        @Override
        public int getCount() {
            // One page per title.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 2 get a label; every other position returns null.
            String sectionTitle = null;
            switch (position) {
                case 0:
                    sectionTitle = "SECTION 1";
                    break;
                case 1:
                    sectionTitle = "SECTION 2";
                    break;
                case 2:
                    sectionTitle = "SECTION 3";
                    break;
            }
            return sectionTitle;
        }


    }
}
