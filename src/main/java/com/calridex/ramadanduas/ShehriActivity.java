/*
 * Shows a swipeable pager of supplications from one of two content sets, chosen by the
 * "activityIndex" extra: 0 loads the shehri arrays, and 1 loads the ashra arrays and sets the
 * title to the app name. Each page shows a title, Arabic text, translation, transliteration and
 * Urdu, and tapping the Arabic text plays a sound asset chosen by set and page. The five arrays,
 * the typefaces, the index and the pager are static fields that the static fragment reads
 * directly. A bright-screen wake lock is held between onResume and onPause, and a banner ad
 * appears unless MainActivity.mIsPremium is set.
 */
package com.calridex.ramadanduas;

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

public class ShehriActivity extends AppCompatActivity {
    /**
     * Parallel arrays for the current content set. Pages are counted from titles, and the other
     * four are read with the same index.
     */
    private static String[] titles;
    private static String[] arabic;
    private static String[] translation;
    private static String[] translitration;
    private static String[] urdu;

    /**
     * Static and overwritten only when the extra is present, so an intent without it reuses the
     * value left by the previous launch, which starts at 0.
     */
    static int activityIndex = 0;

    private static Typeface arabictypeface, titletypeface, translationtypeface;
    private static ViewPager mViewPager;
    private PowerManager pm = null;
    private PowerManager.WakeLock wl = null;

    /**
     * Zero-based page to open first; 0 when no "pos" extra is given.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shehri);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("activityIndex"))
                activityIndex = intent.getIntExtra("activityIndex", 0);
            if (intent.hasExtra("pos"))
                position = intent.getIntExtra("pos", 0);
        }
        // Any index other than 0 or 1 loads nothing, and the arrays keep whatever they held
        // before.
        switch (activityIndex) {
            case 0:
                titles = getResources().getStringArray(R.array.shehrititles);
                arabic = getResources().getStringArray(R.array.shehriarabic);
                urdu = getResources().getStringArray(R.array.shehriurdu);
                translation = getResources().getStringArray(R.array.shehrieng);
                translitration = getResources().getStringArray(R.array.shehritranslitration);
                break;
            case 1:
                titles = getResources().getStringArray(R.array.ashratitle);
                arabic = getResources().getStringArray(R.array.ashraarabic);
                urdu = getResources().getStringArray(R.array.ashraurdu);
                translation = getResources().getStringArray(R.array.ashraenglish);
                translitration = getResources().getStringArray(R.array.ashratranslitration);
                // The action bar is set up later in onCreate, so the recoloured title it picks up
                // is this app name.
                setTitle(R.string.app_name);
                break;
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // When the layout has no view with this id, the pager setup is skipped.
        if (mViewPager != null) {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.setCurrentItem(position);
        }
        // Stored statically for use in each fragment's onCreateView.
        arabictypeface = Typeface.createFromAsset(getAssets(), "UthmanicHafs1Ver09.otf");
        titletypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
        translationtypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");


        //screen wake lock
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getResources().getString(R.string.app_name));

        // ad view from layout
        final AdView adView = (AdView) findViewById(R.id.adView);

        // check if it's premium version
        if (!MainActivity.mIsPremium) {
            // Hidden with GONE for premium users so the view takes no space.
            adView.setVisibility(View.VISIBLE);
            // Test devices and the emulator get test ads from this request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("A37200AF41257446FF84BF6437866489")  // test device ID
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            adView.loadAd(adRequest);
        } else adView.setVisibility(View.GONE);

        // Done after the content switch so setTitle for set 1 has already taken effect.
        ActionBar actionBar = getSupportActionBar();

        setActionbarTextColor(actionBar, Color.BLACK);

        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

    }

    @Override
    protected void onResume() {
        // Paired with the release in onPause to keep the lock's reference count balanced.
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

        // The colour span runs over the full title, from 0 to its length, with exclusive edges.
        String title = actBar.getTitle().toString();
        Spannable spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new ForegroundColorSpan(color), 0
                , spannableTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actBar.setTitle(spannableTitle);
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Adds one to give the fragment a one-based section number.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show total pages.
            if (titles != null && titles.length > 0)
                return titles.length;
            // With no titles loaded, the pager shows no pages.
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Labels exist only for positions 0 to 2; other positions return null.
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
         * Null while idle. play does nothing when a player already exists, so repeated taps do not
         * overlap.
         */
        private MediaPlayer mediaPlayer;
        private ViewPager.OnPageChangeListener pageChangeListener;

        /**
         * Plays the asset under sound/ through its descriptor, offset and length, preparing
         * synchronously before start. On IOException it releases any partial player and resets the
         * field so a retry is possible.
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
            // Stops and frees audio when the fragment leaves the screen.
            stop(mediaPlayer);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != null) mp.release();
            // Clearing the field after release lets the next tap build a new player.
            mediaPlayer = null;
        }

        /**
         * Releases the given player and always clears the field, even when the argument is null.
         */
        public void stop(MediaPlayer mp) {
            if (mp != null) mp.release();
            mediaPlayer = null;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // False leaves the error unhandled, so MediaPlayer goes on to call onCompletion, which
            // releases the player.
            return false;
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int position) {
            // The section number travels in the arguments so a re-created fragment keeps its page.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_shehri, container, false);

            TextView txtTitles = (TextView) rootView.findViewById(R.id.txtTitleShur);
            TextView txtArabic = (TextView) rootView.findViewById(R.id.txtArabicShur);
            TextView txtTranslation = (TextView) rootView.findViewById(R.id.txtTranslationShur);
            TextView txtTranslitration = (TextView) rootView.findViewById(R.id.txtTranslitrationShur);
            TextView txtTitleTranslation = (TextView) rootView.findViewById(R.id.txttitleTranslationShur);
            TextView txtTitleTranslitration = (TextView) rootView.findViewById(R.id.txttitleTranslatirationShur);
            TextView txtUrdu = (TextView) rootView.findViewById(R.id.txtUrduShur);

            // One-based section number back to an array index; section 1 reads index 0.
            final int pos = getArguments().getInt(ARG_SECTION_NUMBER) - 1;

            // translation, translitration and urdu are read with this same index, so each needs at
            // least as many entries as titles.
            txtTitles.setText(titles[pos]);
            txtTitles.setTypeface(titletypeface);

            txtArabic.setText(arabic[pos]);
            txtArabic.setTypeface(arabictypeface);

            txtTranslation.setText(translation[pos]);
            txtTranslation.setTypeface(translationtypeface);

            txtTranslitration.setText(translitration[pos]);
            txtTranslitration.setTypeface(translationtypeface);

            // The Urdu text gets only a colour, so it keeps the typeface from the layout.
            txtUrdu.setText(urdu[pos]);
            txtUrdu.setTextColor(getResources().getColor(R.color.colorTranslation));

            txtTitles.setTextColor(getResources().getColor(R.color.colorTitle));
            txtArabic.setTextColor(getResources().getColor(R.color.colorArabic));
            txtTranslation.setTextColor(getResources().getColor(R.color.colorTranslation));
            txtTranslitration.setTextColor(getResources().getColor(R.color.colorTranslitration));
            // These two labels take their text from the layout; only their colour is set here.
            txtTitleTranslation.setTextColor(getResources().getColor(R.color.colorTitle));
            txtTitleTranslitration.setTextColor(getResources().getColor(R.color.colorTitle));

            // Removes this fragment's previous listener, which is null on the first pass, so the
            // shared pager holds one listener per fragment.
            mViewPager.removeOnPageChangeListener(pageChangeListener);
            mViewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Any page selection releases this fragment's player, stopping its audio as
                    // the user swipes away.
                    stop(mediaPlayer);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });

            txtArabic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Set 0 plays sheri.webm on page 0 and iftar.mp3 on page 1. Any other index
                    // uses the ashra files for pages 0 to 2; for example, page 1 plays ashra2.aac.
                    // Pages beyond those play nothing.
                    if (activityIndex == 0)
                        switch (pos) {
                            case 0:
                                play("sheri.webm");
                                break;
                            case 1:
                                play("iftar.mp3");
                                break;
                            default:
                                break;
                        }
                    else
                        switch (pos) {
                            case 0:
                                play("ashra1.mp3");
                                break;
                            case 1:
                                play("ashra2.aac");
                                break;
                            case 2:
                                play("ashra3.mp3");
                                break;
                            default:
                                break;
                        }
                }
            });

            return rootView;
        }
    }
}
