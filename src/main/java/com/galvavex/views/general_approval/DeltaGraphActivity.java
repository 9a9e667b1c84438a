/*
 * Draws one line of results against their dates in a LineChartView, and an empty set switches to
 * the no-data text instead. Both sources end in drawChart: the shared static lists are drawn right
 * away, while the fetch path posts to the delta endpoint and draws the dates and values parsed
 * from DeltaDetails. statusCode carries the HTTP status from parseNetworkResponse into the success
 * listener.
 */
package com.galvavex.views.general_approval;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.R;
import com.galvavex.adapters.GeneralServicesSubAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.VolleyQueue;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plots an analyte's result history. Started without extras it draws the points the service row
 * left in GeneralServicesSubAdapter's static lists; started from a component row (analyteNo,
 * analayteComponentNo, subjectNo) it fetches the history itself.
 */
public class DeltaGraphActivity extends AppCompatActivity {
    private static final String TAG = "DeltaGraph";
    LineChartView lineChartView;
    /**
     * Written on Volley's worker thread when the reply is parsed and read by the listener that
     * runs after it.
     */
    int statusCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delta_graph);
        ((TextView) findViewById(R.id.headerTitle)).setText("Delta Graph");
        findViewById(R.id.delta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lineChartView = findViewById(R.id.delta_chart);

        // getExtras() is null only when the intent carries no extras at all; any single extra
        // sends the screen down the fetch path.
        if (getIntent().getExtras() == null) {
            drawChart(GeneralServicesSubAdapter.resultDates, GeneralServicesSubAdapter.resultValues);
        } else {
            // A missing component number is sent as "0", because the int default 0 is converted to
            // text.
            getDeltaDetails(getIntent().getStringExtra("analyteNo"),
                    String.valueOf(getIntent().getIntExtra("analayteComponentNo", 0)),
                    getIntent().getStringExtra("subjectNo"));
        }
    }

    private void getDeltaDetails(String analyteNo, String analyteComponentNo, String subjectNo) {
        RequestQueue queue = VolleyQueue.get(this);
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
        final SharedPreferences sh = getSharedPreferences("GetToken", MODE_PRIVATE);
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("TenantNo", prefs.getString("TenantNo", ""));
            requestJson.put("TenantBranchNo", prefs.getString("TenantBranchNo", ""));
            requestJson.put("SubjectNo", subjectNo);
            requestJson.put("AnalyteNo", analyteNo);
            requestJson.put("AnalayteComponentNo", analyteComponentNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.getPathologyDeltaDetails, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, "onResponse: " + response);
                            // Only HTTP 200 together with Status "1" draws results.
                            if (statusCode == HttpURLConnection.HTTP_OK && response.getString("Status").equals("1")) {
                                JSONArray details = response.getJSONArray("DeltaDetails");
                                List<String> dates = new ArrayList<>();
                                List<String> values = new ArrayList<>();
                                for (int i = 0; i < details.length(); i++) {
                                    // Only the date part of "dd-MM-yyyy HH:mm" labels the point.
                                    dates.add(details.getJSONObject(i).getString("ResultDate").split(" ")[0]);
                                    // Values stay text here; drawChart parses them and also uses
                                    // them as point labels.
                                    values.add(details.getJSONObject(i).getString("ResultValue"));
                                }
                                drawChart(dates, values);
                            } else {
                                snackBar(response.getString("Message"));
                                // Drawing empty lists shows the no-data text in place of the
                                // chart.
                                drawChart(new ArrayList<String>(), new ArrayList<String>());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is drawn; with no reply, networkResponse is null,
                // which throws and is caught.
                try {
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(errorJson.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + sh.getString("access_token", ""));
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }

    /**
     * One point per result, labelled with its date on the X axis; no points shows the no-data text.
     */
    private void drawChart(List<String> dates, List<String> values) {
        // An empty values list hides the chart and shows no_data without building any axis.
        if (values.isEmpty()) {
            lineChartView.setVisibility(View.INVISIBLE);
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            return;
        }
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        // X is the point's index, not its date, so points are evenly spaced however far apart the
        // results were: three results sit at 0, 1 and 2 under their dates. Each value must parse
        // as a float, and dates needs at least as many entries as values.
        for (int i = 0; i < values.size(); i++) {
            points.add(new PointValue(i, Float.parseFloat(values.get(i))).setLabel(values.get(i)));
            axisValues.add(new AxisValue(i).setLabel(dates.get(i)));
        }
        // setHasLabels shows each point's label, the value text set above.
        Line line = new Line(points).setColor(Color.parseColor("#035295")).setHasLabels(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        Axis axisx = new Axis(axisValues).setName("Date").setHasTiltedLabels(true).setTextColor(Color.BLACK);
        Axis axisy = new Axis().setHasLines(true).setName("Result").setTextColor(Color.BLACK);
        data.setAxisXBottom(axisx);
        data.setAxisYLeft(axisy);
        lineChartView.setLineChartData(data);
        // Half a step of room at each side and some above and below, so no point or date sits on the edge.
        Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
        // If the computed viewport spans x 0 to 2 and y 4 to 10, the pad is max(6 × 0.15, 1) = 1,
        // giving x -0.5 to 2.5 and y 3 to 11; a single result has height 0 and still gets 1 above
        // and below.
        viewport.inset(-0.5f, -Math.max(viewport.height() * 0.15f, 1f));
        lineChartView.setMaximumViewport(viewport);
        // The current viewport is set to the same padded area so the whole chart shows without
        // zoom.
        lineChartView.setCurrentViewport(viewport);
    }

    private void snackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
