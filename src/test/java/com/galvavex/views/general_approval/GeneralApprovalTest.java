/*
 * Robolectric tests for the general approval flow. They cover the home cards' lists, search while
 * a request is pending, and editing, notes and approval on the detail screen. They also cover the
 * delta graph, the HTML preview, the lock between two users, progress dialogs on failure, and the
 * three adapters' row binding. Views are found by the text they show, found by walking the view
 * tree, so tests name rows by analyte rather than by position. post() calls the server directly to
 * check what an approval stored. The "User" preferences are shared state: user() switches the
 * signed-in user, and each test starts as user 12.
 */
package com.galvavex.views.general_approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.StandIn;
import com.galvavex.adapters.GeneralGroupSubAdapter;
import com.galvavex.adapters.GeneralServicesSubAdapter;
import com.galvavex.adapters.GeneralServicesSubAnalystComponentAdapter;
import com.galvavex.modals.ApprovalListModels;
import com.galvavex.modals.GeneralApprovalGetSet.DepartmentsBean;
import com.galvavex.modals.GeneralApprovalGetSet.DepartmentsBean.GroupsBean;
import com.galvavex.modals.GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean;
import com.galvavex.modals.GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean;
import com.galvavex.views.roar_list.PreviewClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1400dp-tall screen lets the lists lay out more rows at once, since text() only finds views
 * that are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class GeneralApprovalTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Every test starts as user 12, so tests that switch to 13 do not leak into the next one.
     */
    @Before
    public void signIn() {
        user("12");
    }

    /**
     * Tests call this mid-test to switch users. Screens built after the call act as the new user
     * in the lock checks.
     */
    private static void user(String userNo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", userNo).commit();
    }

    // ---- helpers over the real views

    private static List<View> views(View root) {
        // Depth-first, root first, so the lookups below return the first match in layout order.
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * isShown excludes views that are hidden or sit under a hidden parent, so text in a GONE
     * layout never matches. Returns null when nothing matches.
     */
    private static TextView text(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text) != null;
    }

    /** The view with the id in the row that shows the name (the nearest ancestor holding that id). */
    private static View inRow(Activity a, String name, int id) {
        // Climbs from the matched text to the first ancestor that contains the id, then returns
        // that ancestor's first match. This fails if the name is not shown or no ancestor has the
        // id.
        View v = text(a.getWindow().getDecorView(), name);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /**
     * Reads only rows currently laid out, and returns an empty list while the list is hidden.
     */
    private static List<String> visits(Activity a) {
        List<String> out = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.approval_list);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.approvalVisitId)).getText().toString());
        }
        return out;
    }

    /**
     * v must be a direct child of a RecyclerView. getLeft/getTop are in the list's coordinates, so
     * the list's touch handling picks the row, as in ABRETest.
     */
    private static void tap(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        RecyclerView list = (RecyclerView) v.getParent();
        long t = SystemClock.uptimeMillis();
        float x = v.getLeft() + 5, y = v.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Acts on the most recent dialog, so it must follow the click that opened it.
     */
    private static void dialogSubmit(int field, String value, int button) {
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(field)).setText(value);
        d.findViewById(button).performClick();
    }

    /**
     * Does not wait for the list; callers wait on visits() themselves.
     */
    private static BaseActivity homeCard(int card) {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        StandIn.await(() -> true);
        home.findViewById(card).performClick();
        return home;
    }

    /**
     * Waits until Haemoglobin is shown, so it only suits encounters whose results include it.
     * Tests that expect a refusal build the activity themselves.
     */
    private static GeneralApprovalDetailActivity detail(String encounter) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalDetailActivity.class)
                .putExtra("subjectEncounterNo", encounter).putExtra("TenenantBranchno", "1").putExtra("subjectNo", "501");
        GeneralApprovalDetailActivity a = Robolectric.buildActivity(GeneralApprovalDetailActivity.class, i).setup().get();
        StandIn.await(() -> shows(a, "Haemoglobin"));
        return a;
    }

    /**
     * Takes and thereby consumes the recorded intent, asserts its target, and builds that
     * activity.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * The Y values of the chart's first line, in the order the chart holds them.
     */
    private static List<Float> points(DeltaGraphActivity graph) {
        List<Float> out = new ArrayList<>();
        for (PointValue p : ((LineChartView) graph.findViewById(R.id.delta_chart)).getLineChartData().getLines().get(0).getValues()) {
            out.add(p.getY());
        }
        return out;
    }

    /**
     * Sends a POST to the server whose base URL is the galvavex.baseUrl system property, bypassing
     * the app. The \A delimiter makes next() return the whole response body.
     */
    private static String post(String endpoint, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("galvavex.baseUrl") + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Starts with an empty services list.
     */
    private static GroupsBean group(String name, boolean approve, boolean recheck) {
        GroupsBean g = new GroupsBean();
        g.setGroupName(name);
        g.setIsApprove(approve);
        g.setIsRecheck(recheck);
        g.setServices(new ArrayList<>());
        return g;
    }

    /**
     * Name and result are fixed ("S", "3.0"). Only the type, flag, range and components vary
     * between test rows.
     */
    private static ServicesBean service(String type, String flag, String range, List<AnalyteComponentsBean> components) {
        ServicesBean s = new ServicesBean();
        s.setServiceName("S");
        s.setResultType(type);
        s.setResultFlag(flag);
        s.setReferenceRange(range);
        s.setResult("3.0");
        s.setAnalyteComponents(components);
        return s;
    }

    /**
     * Same fixed name and result as service(), for component rows.
     */
    private static AnalyteComponentsBean component(String type, String flag, String range) {
        AnalyteComponentsBean c = new AnalyteComponentsBean();
        c.setAnalytecomponentName("C");
        c.setResultType(type);
        c.setResultFlag(flag);
        c.setReferenceRange(range);
        c.setResult("3.0");
        return c;
    }

    /** One holder of the adapter, bound to each position in turn as a scrolled list recycles it. */
    @SuppressWarnings("unchecked")
    private static <H extends RecyclerView.ViewHolder> H bound(Activity a, RecyclerView.Adapter<H> adapter, int... positions) {
        // Binding one holder to several positions mimics recycling, so anything a bind fails to
        // reset shows up from the previous position.
        H holder = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        for (int p : positions) {
            adapter.onBindViewHolder(holder, p);
        }
        return holder;
    }

    /**
     * Two getDrawable calls return distinct objects, so their constant states are compared to tell
     * whether they come from the same resource.
     */
    private static boolean showsImage(View row, int drawable) {
        return ((ImageView) row.findViewById(R.id.rangeValue)).getDrawable().getConstantState()
                == RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState();
    }

    // ---- jobs

    @Test
    public void homeCardsOpenAllStatAndAbnormalLists() throws Exception {
        // Each card id is paired with the comma-joined visit order its list must show.
        Object[][] cards = {{R.id.approval_card, "V0005,V0003,V0002,V0001"}, {R.id.stats_card, "V0005,V0001"},
                {R.id.abnormal_card, "V0005,V0002,V0001"}};
        for (Object[] card : cards) {
            // A new home activity is built for each card.
            BaseActivity home = homeCard((Integer) card[0]);
            StandIn.await(() -> String.join(",", visits(home)).equals(card[1]));
            // Screenshot names carry the card's resource id number.
            StandIn.screenshot(home, "approval-list-" + card[0]);
        }
    }

    @Test
    public void oneTapOpensOneDetailAfterReloads() {
        // Four quick keystrokes, then a tap while the search is pending. That tap must open the
        // row still shown. A second tap after the answer must start exactly one activity.
        BaseActivity home = homeCard(R.id.approval_card);
        StandIn.await(() -> visits(home).size() == 4);
        long threads = StandIn.volleyThreads();
        for (String query : new String[]{"r", "ra", "rav", "ravi"}) {
            ((SearchView) home.findViewById(R.id.simpleSearchView)).setQuery(query, false);
        }
        // A tap while the search is pending opens the row shown.
        tap(((RecyclerView) home.findViewById(R.id.approval_list)).getChildAt(0));
        // Row 0 before the search answers is V0005, encounter 1005.
        assertEquals("1005", shadowOf(home).getNextStartedActivity().getStringExtra("subjectEncounterNo"));
        StandIn.await(() -> visits(home).equals(Arrays.asList("V0001")));
        // The four queued searches must not have added request threads.
        assertEquals(threads, StandIn.volleyThreads());
        tap(((RecyclerView) home.findViewById(R.id.approval_list)).getChildAt(0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("1001", started.getStringExtra("subjectEncounterNo"));
        // A null second read means the tap started only one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Runs the full edit-and-approve path: results, notes, the doctor's note, approval, the list
     * reload, the stored value and the home count.
     */
    @Test
    public void editNotesAndApproveTakeTheVisitOffTheList() throws Exception {
        BaseActivity home = homeCard(R.id.approval_card);
        StandIn.await(() -> visits(home).size() == 4);
        // Row 3 in the V0005, V0003, V0002, V0001 order is V0001.
        tap(((RecyclerView) home.findViewById(R.id.approval_list)).getChildAt(3));
        Intent started = shadowOf(home).getNextStartedActivity();
        GeneralApprovalDetailActivity d = Robolectric.buildActivity(GeneralApprovalDetailActivity.class, started).setup().get();
        StandIn.await(() -> shows(d, "Neutrophils") && shows(d, "Fasting Blood Sugar"));
        assertTrue(shows(d, "Haematology") && shows(d, "Complete Blood Count") && shows(d, "Biochemistry"));
        StandIn.screenshot(d, "approval-detail");

        // Submitting an empty edit must leave the shown result unchanged. A value of 14.0 must
        // then appear before the unit, separated by a space.
        String shown = ((TextView) inRow(d, "Haemoglobin", R.id.result_unit)).getText().toString();
        inRow(d, "Haemoglobin", R.id.Edit_Report).performClick();
        dialogSubmit(R.id.editResult, "", R.id.edit_resultsubmit);
        assertEquals(shown, ((TextView) inRow(d, "Haemoglobin", R.id.result_unit)).getText().toString());
        inRow(d, "Haemoglobin", R.id.Edit_Report).performClick();
        dialogSubmit(R.id.editResult, "14.0", R.id.edit_resultsubmit);
        assertTrue(((TextView) inRow(d, "Haemoglobin", R.id.result_unit)).getText().toString().startsWith("14.0 "));
        inRow(d, "Neutrophils", R.id.Notes_Report).performClick();
        dialogSubmit(R.id.inter_notes, "Smear checked", R.id.submit);
        d.findViewById(R.id.edit_icon).performClick();
        dialogSubmit(R.id.doctorsNoteEdit, "Low Hb, repeat in a week.", R.id.submit);
        assertEquals("Low Hb, repeat in a week.", ((TextView) d.findViewById(R.id.doctorsNote)).getText().toString());

        d.findViewById(R.id.approve_button).performClick();
        // As on the ABRE screen, approving with nothing marked is refused, here per group.
        StandIn.await(() -> shows(d, "Select Approve, Recheck or Recollect for at least one group"));
        // Marks Approve on every group, wherever its checkbox sits in the nested lists.
        for (View v : views(d.findViewById(R.id.result_approval_list))) {
            if (v.getId() == R.id.approve) {
                v.performClick();
            }
        }
        // Lets work posted by the checkbox clicks run before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandIn.screenshot(d, "approval-detail-edited");
        d.findViewById(R.id.approve_button).performClick();
        StandIn.await(() -> shows(d, "Approved successfully"));
        // The finish follows the success message after a delay, covered by this 2-second idle.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(d.isFinishing());

        // Handing back the result makes the list reload without V0001.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        StandIn.await(() -> visits(home).equals(Arrays.asList("V0005", "V0003", "V0002")));
        // Asks the server directly, so this checks what the approval stored rather than what the
        // screen shows. The third delta entry for subject 501 and this analyte must hold the
        // edited 14.0.
        JSONArray hb = new JSONObject(post("getPathologyDeltaDetails",
                "{\"TenantNo\":\"1\",\"SubjectNo\":\"501\",\"AnalyteNo\":\"201\"}")).getJSONArray("DeltaDetails");
        assertEquals("14.0", hb.getJSONObject(2).getString("ResultValue"));

        home.findViewById(R.id.homelayout).performClick();
        BaseActivity home2 = next(home, BaseActivity.class);
        // The count drops from 4 to 3 after the approval.
        StandIn.await(() -> ((TextView) home2.findViewById(R.id.generalApprovalCount)).getText().toString().equals("3"));
        StandIn.screenshot(home2, "approval-home-after");
    }

    /**
     * The delta button on a service row and on a component row each open a graph with three
     * history points. Repeated requests must not add threads.
     */
    @Test
    public void deltaGraphPlotsHistoryFromServiceAndComponentRows() throws Exception {
        GeneralApprovalDetailActivity d = detail("1001");
        long threads = StandIn.volleyThreads();
        // Two passes check that a second request gives the same graph.
        for (int i = 0; i < 2; i++) {
            inRow(d, "Haemoglobin", R.id.Delta_report).performClick();
            StandIn.await(() -> shadowOf(d).peekNextStartedActivity() != null);
            DeltaGraphActivity g = next(d, DeltaGraphActivity.class);
            assertEquals(Arrays.asList(12.1f, 11.0f, 10.2f), points(g));
            StandIn.screenshot(g, "approval-delta-service");
        }
        inRow(d, "Neutrophils", R.id.Delta_report).performClick();
        DeltaGraphActivity g = next(d, DeltaGraphActivity.class);
        // This graph may open before its data arrives, so the wait covers both the chart being
        // shown and all three points.
        StandIn.await(() -> g.findViewById(R.id.delta_chart).isShown() && points(g).size() == 3);
        assertEquals(Arrays.asList(65f, 74f, 78f), points(g));
        StandIn.screenshot(g, "approval-delta-component");
        assertEquals(threads, StandIn.volleyThreads());
    }

    /**
     * Three preview clicks must reuse the queue. The last intent must carry the title and the
     * HTML, and that HTML must reach the WebView.
     */
    @Test
    public void previewOpensTheHtml() throws Exception {
        GeneralApprovalDetailActivity d = detail("1001");
        long threads = StandIn.volleyThreads();
        for (int i = 0; i < 3; i++) {
            // Clearing first makes each wait depend on this click's intent, not a leftover one.
            shadowOf(d).clearNextStartedActivities();
            d.findViewById(R.id.preview_button).performClick();
            StandIn.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        }
        assertEquals(threads, StandIn.volleyThreads());
        Intent i = shadowOf(d).peekNextStartedActivity();
        assertEquals("General Approval Preview", i.getStringExtra("title"));
        assertTrue(i.getStringExtra("m_StringValue").contains("Haemoglobin"));
        PreviewClass preview = next(d, PreviewClass.class);
        // The loaded HTML must contain the patient's name.
        assertTrue(shadowOf((WebView) preview.findViewById(R.id.roar_preview)).getLastLoadDataWithBaseURL().data.contains("Ravi Kumar"));
        StandIn.screenshot(preview, "approval-preview");
    }

    /**
     * While user 12 holds visit V0001, user 13 gets the lock message. After user 12 backs out
     * without approving, user 13's detail() loads normally, which it cannot do while the visit is
     * locked.
     */
    @Test
    public void leavingWithoutApprovingUnlocks() {
        GeneralApprovalDetailActivity mine = detail("1001");
        user("13");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalDetailActivity.class)
                .putExtra("subjectEncounterNo", "1001").putExtra("TenenantBranchno", "1");
        GeneralApprovalDetailActivity other = Robolectric.buildActivity(GeneralApprovalDetailActivity.class, i).setup().get();
        StandIn.await(() -> shows(other, "Visit V0001 is being reviewed by Anita Rao"));
        // Restores the lock holder's UserNo before leaving.
        user("12");
        mine.findViewById(R.id.result_approval_back).performClick();
        assertTrue(mine.isFinishing());
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The back click shows a progress dialog that must close once leaving is handled.
        StandIn.await(() -> !progress.isShowing());
        user("13");
        detail("1001");
    }

    /**
     * With the server stopped, Preview, Approve and a fresh detail load each show a progress
     * dialog that must close after the failure.
     */
    @Test
    public void failedRequestsCloseTheProgressDialog() {
        GeneralApprovalDetailActivity d = detail("1001");
        standIn.stop();
        for (int button : new int[]{R.id.preview_button, R.id.approve_button}) {
            d.findViewById(button).performClick();
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            StandIn.await(() -> !progress.isShowing());
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalDetailActivity.class)
                .putExtra("subjectEncounterNo", "1001").putExtra("TenenantBranchno", "1");
        Robolectric.buildActivity(GeneralApprovalDetailActivity.class, i).setup();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // Build without detail(), since this load never shows Haemoglobin.
        StandIn.await(() -> !progress.isShowing());
    }

    /**
     * Rebinding one holder must show the new position's data, not stale state from the previous
     * one.
     */
    @Test
    public void recycledRowsShowTheirOwnRow() {
        GeneralApprovalDetailActivity d = detail("1001");
        // The first two group names are empty and null; the third is named Lipids.
        List<GroupsBean> groups = Arrays.asList(group("", true, false), group(null, false, true), group("Lipids", false, false));
        GeneralGroupSubAdapter adapter = new GeneralGroupSubAdapter(d, groups);
        GeneralGroupSubAdapter.MyViewHolder g = bound(d, adapter, 0, 1);
        // After binding 0 (approve) then 1 (recheck), only Recheck is checked.
        assertTrue(g.chkRecheck.isChecked() && !g.chkApprove.isChecked());
        adapter.onBindViewHolder(g, 2);
        // Binding other positions must leave earlier groups' flags unchanged.
        assertTrue(groups.get(0).isIsApprove() && groups.get(1).isIsRecheck());
        assertTrue(g.itemView.findViewById(R.id.groupTitle).getVisibility() == View.VISIBLE
                && ((TextView) g.itemView.findViewById(R.id.groupValue)).getText().toString().equals("Lipids"));

        List<ServicesBean> services = Arrays.asList(service("NU", "H", "", Arrays.asList(component("NU", "H", ""))),
                service("TX", "", "", new ArrayList<>()));
        // Holder bound last to the TX service with no components. Its result, reference and edit
        // parts are visible, its component layout is GONE, and its rangeValue image is
        // bookmarkwhite.
        View s = bound(d, new GeneralServicesSubAdapter(d, services), 0, 1).itemView;
        for (int id : new int[]{R.id.result_layout, R.id.reference_layout, R.id.editbox_btm, R.id.servicenameLabel}) {
            assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, s.findViewById(R.id.analystserviceLayout).getVisibility());
        assertTrue(showsImage(s, R.drawable.bookmarkwhite));

        // The component adapter is checked the same way: a TX row after an NU row flagged H shows
        // bookmarkwhite.
        View c = bound(d, new GeneralServicesSubAnalystComponentAdapter(d,
                Arrays.asList(component("NU", "H", ""), component("TX", "", ""))), 0, 1).itemView;
        assertTrue(showsImage(c, R.drawable.bookmarkwhite));
    }

    /**
     * An edited result is saved to the model and shown before a space, whatever the reference
     * range looks like. The pairs are range and typed value: "<5.0" with "4.2", "-2-5" with "1",
     * and "3.5-5.0" with ".".
     */
    @Test
    public void editedResultIsSavedWhateverTheRange() {
        GeneralApprovalDetailActivity d = detail("1001");
        String[][] cases = {{"<5.0", "4.2"}, {"-2-5", "1"}, {"3.5-5.0", "."}};
        for (String[] c : cases) {
            ServicesBean service = service("NU", "", c[0], new ArrayList<>());
            View row = bound(d, new GeneralServicesSubAdapter(d, Arrays.asList(service)), 0).itemView;
            row.findViewById(R.id.Edit_Report).performClick();
            dialogSubmit(R.id.editResult, c[1], R.id.edit_resultsubmit);
            assertEquals(c[1], service.getResult());
            assertTrue(((TextView) row.findViewById(R.id.result_unit)).getText().toString().startsWith(c[1] + " "));

            // The same edit is run on a component row.
            AnalyteComponentsBean component = component("NU", "", c[0]);
            row = bound(d, new GeneralServicesSubAnalystComponentAdapter(d, Arrays.asList(component)), 0).itemView;
            row.findViewById(R.id.Edit_Report).performClick();
            dialogSubmit(R.id.editResult, c[1], R.id.edit_resultsubmit);
            assertEquals(c[1], component.getResult());
        }
    }

    /**
     * A note added for each department lands on that department's last service. It is matched
     * through the OrderDetailNo set on the models passed to buttonClicked, along with the
     * department's index.
     */
    @Test
    public void departmentNoteGoesOnItsService() {
        GeneralApprovalDetailActivity d = detail("1001");
        for (int k = 0; k < d.departmentsBeanArray.size(); k++) {
            DepartmentsBean department = d.departmentsBeanArray.get(k);
            // The last service of the department's last group.
            ServicesBean last = department.getGroups().get(department.getGroups().size() - 1).getServices()
                    .get(department.getGroups().get(department.getGroups().size() - 1).getServices().size() - 1);
            ApprovalListModels models = new ApprovalListModels();
            models.setOrderDetailNo(String.valueOf(last.getOrderDetailNo()));
            d.resultApprovalAdapter.buttonClicked(models, d.departmentsBeanArray, k);
            dialogSubmit(R.id.inter_notes, "Note " + k, R.id.submit);
            assertEquals("Note " + k, last.getInterNotes());
        }
    }
}
