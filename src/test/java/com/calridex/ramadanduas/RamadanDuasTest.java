/*
 * Drives the app's screens under Robolectric and checks what they show and play: the launcher list
 * routing, the daily dua pager, the Sehri/Iftar and Ashra pagers, recitation playback, the screen
 * wake lock and the banner ad. setUp gives every media player a data source that names its asset's
 * offset in the apk, and adds each created player to players. This lets tests compare sources with
 * sound() and look up players in the order they were created. tearDown puts back the static state
 * that tests or screens change, ShehriActivity.activityIndex and MainActivity.mIsPremium.
 */
package com.calridex.ramadanduas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RamadanDuasTest {
    /**
     * Filled by the create listener in creation order, so players.get(1) is the second player any
     * screen made during the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Read when JUnit creates the instance for each test, before any screen runs, so tearDown can
     * restore this static to its starting value.
     */
    private final int shehriIndex = ShehriActivity.activityIndex;

    @Before
    public void setUp() {
        // every clip lasts a second; a player's source is told by its offset in the apk
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An asset opened through a file descriptor becomes the string "offset N", for example
        // "offset 1234" for an asset that starts at byte 1234. sound() builds the same string, so
        // two equal DataSources mean the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        ShehriActivity.activityIndex = shehriIndex;
        // bannerAdUnlessPremium sets this static to true; resetting it lets later tests see the ad
        // again.
        MainActivity.mIsPremium = false;
    }

    @Test
    public void launcherListsTheDaysAndOpensEachScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calridex.ramadanduas");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Thirty day rows plus the Sehri/Iftar and Ashra rows make 32.
        assertEquals(32, list.getAdapter().getCount());
        assertEquals("Day 1", list.getAdapter().getItem(0));

        // Rows below 30 go to DuaActivity, with the row number itself as "pos".
        Intent day = clickAndNext(main, list, 6);
        assertEquals(DuaActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(6, day.getIntExtra("pos", -1));
        for (int index = 0; index < 2; index++) {
            // Rows 30 and 31 map to activityIndex 0 and 1, which is the row number minus the day
            // count.
            Intent shehri = clickAndNext(main, list, 30 + index);
            assertEquals(ShehriActivity.class.getName(), shehri.getComponent().getClassName());
            assertEquals(index, shehri.getIntExtra("activityIndex", -1));
        }
    }

    @Test
    public void dailyDuaOpensAtPosAndSwipes() {
        DuaActivity dua = Robolectric.buildActivity(DuaActivity.class, duaIntent(4)).setup().get();
        assertDay(dua, 4);
        pager(dua).setCurrentItem(5);
        assertDay(dua, 5);

        CharSequence title = dua.getSupportActionBar().getTitle();
        assertEquals("Ramadan Duas", title.toString());
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        // 0xFF000000 is opaque black in ARGB; the title must carry that colour span, not just the
        // plain text.
        assertEquals(0xFF000000, spans[0].getForegroundColor());

        // no "pos": the first day
        DuaActivity first = Robolectric.buildActivity(DuaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DuaActivity.class)).setup().get();
        assertDay(first, 0);
    }

    @Test
    public void tapPlaysThatDaysRecitationUntilPageChangeOrStop() throws Exception {
        ActivityController<DuaActivity> controller =
                Robolectric.buildActivity(DuaActivity.class, duaIntent(4)).setup();
        DuaActivity dua = controller.get();
        tap(dua, 4, R.id.txtArabic);
        tap(dua, 4, R.id.txtArabic);
        // The second tap lands while the first clip is still playing and must not create another
        // player, so only one player exists.
        assertEquals(1, players.size());
        // Sound files are numbered from one, so day index 4 plays ramday05.mp3.
        assertEquals(sound("ramday05.mp3"), players.get(0).getDataSource());
        assertEquals(State.STARTED, players.get(0).getState());

        pager(dua).setCurrentItem(5);
        // Swiping to another page releases the playing player, which leaves it in END.
        assertEquals(State.END, players.get(0).getState());

        tap(dua, 5, R.id.txtArabic);
        assertEquals(sound("ramday06.mp3"), players.get(1).getDataSource());
        // Pausing and stopping the activity also releases the current player.
        controller.pause().stop();
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void finishedOrFailedRecitationLetsTheNextTapPlayAgain() throws Exception {
        DuaActivity dua = Robolectric.buildActivity(DuaActivity.class, duaIntent(0)).setup().get();
        tap(dua, 0, R.id.txtArabic);
        // The media info provider makes each clip last 1000 ms, so idling for two seconds lets the
        // completion fire and the player be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.END, players.get(0).getState());

        // a sound that can't be read is logged, not a crash
        ShadowMediaPlayer.addException(sound("ramday01.mp3"), new IOException("missing"));
        // Reading the source now throws IOException, so this tap's player ends in END instead of
        // STARTED.
        tap(dua, 0, R.id.txtArabic);
        assertEquals(State.END, players.get(1).getState());
        // The cast selects the IOException overload; mapping the source to null removes the
        // failure, so the third tap plays.
        ShadowMediaPlayer.addException(sound("ramday01.mp3"), (IOException) null);
        tap(dua, 0, R.id.txtArabic);
        assertEquals(State.STARTED, players.get(2).getState());
    }

    @Test
    public void sehriAndIftarPages() throws Exception {
        ShehriActivity shehri = shehri(0);
        // Index 0 is the Sehri and Iftar set: two pages, with a title of their own.
        assertEquals(2, pager(shehri).getAdapter().getCount());
        assertEquals("Sehri and Iftar Duas", shehri.getSupportActionBar().getTitle().toString());
        assertShehriPage(shehri, 0, R.array.shehrititles, R.array.shehriarabic,
                R.array.shehritranslitration, R.array.shehrieng, R.array.shehriurdu);
        // Players are created in tap order, so page 0 uses players.get(0) and page 1 uses
        // players.get(1).
        tap(shehri, 0, R.id.txtArabicShur);
        pager(shehri).setCurrentItem(1);
        tap(shehri, 1, R.id.txtArabicShur);
        assertEquals(sound("sheri.webm"), players.get(0).getDataSource());
        assertEquals(sound("iftar.mp3"), players.get(1).getDataSource());
    }

    @Test
    public void ashraPages() throws Exception {
        ShehriActivity ashra = shehri(1);
        // Index 1 is the Ashra set: three pages, using the same app title as the daily screens.
        assertEquals(3, pager(ashra).getAdapter().getCount());
        assertEquals("Ramadan Duas", ashra.getSupportActionBar().getTitle().toString());
        tap(ashra, 0, R.id.txtArabicShur);
        pager(ashra).setCurrentItem(1);
        assertShehriPage(ashra, 1, R.array.ashratitle, R.array.ashraarabic,
                R.array.ashratranslitration, R.array.ashraenglish, R.array.ashraurdu);
        tap(ashra, 1, R.id.txtArabicShur);
        pager(ashra).setCurrentItem(2);
        tap(ashra, 2, R.id.txtArabicShur);
        // each recitation is in a format the phone decodes, not WMA
        assertEquals(sound("ashra1.mp3"), players.get(0).getDataSource());
        assertEquals(sound("ashra2.aac"), players.get(1).getDataSource());
        assertEquals(sound("ashra3.mp3"), players.get(2).getDataSource());
    }

    @Test
    public void screenIsKeptOnWhileADuaScreenIsResumed() {
        // setup() leaves the activity resumed, which is when the lock must be held.
        ActivityController<DuaActivity> dua = Robolectric.buildActivity(DuaActivity.class, duaIntent(0)).setup();
        assertWakeLock(dua);
        ActivityController<ShehriActivity> shehri = Robolectric.buildActivity(ShehriActivity.class,
                new Intent().putExtra("activityIndex", 0)).setup();
        assertWakeLock(shehri);
    }

    @Test
    public void bannerAdUnlessPremium() {
        DuaActivity dua = Robolectric.buildActivity(DuaActivity.class, duaIntent(0)).setup().get();
        AdView ad = (AdView) dua.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner is loaded with exactly these test device ids, in this order.
        assertEquals(Arrays.asList("A366C0ECEA55C2499DBE0328089854D9", AdRequest.DEVICE_ID_EMULATOR),
                ad.getLoadedRequest().getTestDevices());

        MainActivity.mIsPremium = true;
        // Both kinds of screen are built only after the flag is set, so each one sees it during
        // setup.
        for (AppCompatActivity premium : Arrays.asList(
                Robolectric.buildActivity(DuaActivity.class, duaIntent(0)).setup().get(), shehri(1))) {
            AdView hidden = (AdView) premium.findViewById(R.id.adView);
            assertEquals(View.GONE, hidden.getVisibility());
            // A null request means loadAd was never called.
            assertNull(hidden.getLoadedRequest());
        }
    }

    private Intent clickAndNext(Activity main, ListView list, int position) {
        // Clicking with no view still calls the list's item listener, which reads only the
        // position. The intent it starts is then taken from the shadow activity's queue.
        list.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent duaIntent(int pos) {
        return new Intent(RuntimeEnvironment.getApplication(), DuaActivity.class).putExtra("pos", pos);
    }

    private static ShehriActivity shehri(int activityIndex) {
        return Robolectric.buildActivity(ShehriActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShehriActivity.class).putExtra("activityIndex", activityIndex)).setup().get();
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.container);
    }

    /** The view of the pager's page, found by the tag that FragmentPagerAdapter gives it. */
    private static View page(AppCompatActivity activity, int position) {
        // Idles the main looper first so the pager's pending fragment transactions have run;
        // otherwise the tag lookup can find no fragment for a page that was just selected.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    private static void tap(AppCompatActivity activity, int position, int id) {
        page(activity, position).findViewById(id).performClick();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    private static DataSource sound(String file) throws IOException {
        // openFd gives the position where the asset starts inside the apk, which is the same
        // offset the transform in setUp turns into the player's source.
        long offset = RuntimeEnvironment.getApplication().getAssets().openFd("sound/" + file).getStartOffset();
        return DataSource.toDataSource("offset " + offset);
    }

    private static void assertDay(DuaActivity dua, int day) {
        assertEquals(day, pager(dua).getCurrentItem());
        View page = page(dua, day);
        // Titles count from one: day index 4 shows "Day 5".
        assertEquals("Day " + (day + 1), text(page, R.id.txtTitle));
        assertEquals(array(R.array.arabic)[day], text(page, R.id.txtArabic));
        assertEquals(array(R.array.english)[day], text(page, R.id.txtTranslation));
    }

    private static void assertShehriPage(ShehriActivity shehri, int position, int titles, int arabic,
                                         int translitration, int english, int urdu) {
        View page = page(shehri, position);
        // Each field on the page must equal the entry at the page's own position in the matching
        // array.
        assertEquals(array(titles)[position], text(page, R.id.txtTitleShur));
        assertEquals(array(arabic)[position], text(page, R.id.txtArabicShur));
        assertEquals(array(translitration)[position], text(page, R.id.txtTranslitrationShur));
        assertEquals(array(english)[position], text(page, R.id.txtTranslationShur));
        assertEquals(array(urdu)[position], text(page, R.id.txtUrduShur));
    }

    private static void assertWakeLock(ActivityController<?> controller) {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The flags are kept in a private field that is read by reflection; the cast unboxes the
        // returned Integer.
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                (int) ReflectionHelpers.getField(wakeLock, "mFlags"));
        // Pausing must release this same lock, so the screen stays on only while the activity is
        // resumed.
        controller.pause();
        assertFalse(wakeLock.isHeld());
    }
}
