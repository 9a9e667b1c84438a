/*
 * Shows HTML markup passed in the launching Intent inside a WebView, under a header title that
 * also comes from the Intent. onCreate reads four string extras: the "title" extra fills the
 * header, and "m_StringValue" is the markup the WebView renders. The back icon and the system back
 * key both finish the screen. The home layout starts BaseActivity on top of it.
 */
package com.galvavex.views.roar_list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;

public class PreviewClass extends AppCompatActivity {
    WebView webView;
    ImageView back;
    /**
     * Filled from Intent extras in onCreate; each stays null if its key is absent from the Bundle.
     */
    String headerTitle,Capacity,m_MaxCapacity,m_StringValue;
    TextView textView;
    String src = "<table>" +
            "<th>AntibioticName</th>" +
            "<th>AntibioticTypeName</th>" +
            "<tr><td>Ampicillin+ Sulbactum</td><td>Resistant</td></tr>" +
            "<tr><td>Piperacillin + Tazobactum</td><td>Resistant</td></tr>" +
            "<tr><td>Colistin</td><td>Sensitivity</td></tr>" +
            "<tr><td>Tigecycline</td><td>Intermediate</td></tr>" +
            "<tr><td>Amikacin</td><td>Resistant</td></tr>" +
            "<tr><td>Gentamicin</td><td>Resistant</td></tr>" +
            "<tr><td>Netilmicin</td><td>Resistant</td></tr>" +
            "<tr><td>Tobramycin</td><td>Resistant</td></tr>" +
            "<tr><td>Co-trimoxazole</td><td>Resistant</td></tr>" +
            "<tr><td>Cefepime</td><td>Resistant</td></tr>" +
            "<tr><td>Cefepime+ Tazobactum</td><td>Resistant</td></tr>" +
            "<tr><td>Ceftazidime</td><td>Resistant</td></tr>" +
            "<tr><td>Cefoperazone + Sulbactum</td><td>Resistant</td></tr>" +
            "<tr><td>Ceftriaxone</td><td>Resistant</td></tr>" +
            "<tr><td>Cephotaxime</td><td>Resistant</td></tr>" +
            "<tr><td>Cephotaxime+ Clavulanic acid</td><td>Resistant</td></tr>" +
            "<tr><td>Ciprofloxacin</td><td>Resistant</td></tr>" +
            "<tr><td>Levofloxacin</td><td>Resistant</td></tr>" +
            "<tr><td>Ofloxacin</td><td>Sensitivity</td></tr>" +
            "<tr><td>Sparfloxacin</td><td>Resistant</td></tr>" +
            "<tr><td>Norfloxacin</td><td>Resistant</td></tr>" +
            "<tr><td>Nalidixic \n" +
            "\n" +
            "acid</td><td>Sensitivity</td></tr>" +
            "<tr><td>Nitrofurantoin</td><td>Resistant</td></tr>" +
            "<tr><td>Imipenam</td><td>Resistant</td></tr>" +
            "<tr><td>Meropenam</td><td>Resistant</td></tr>" +
            "<tr><td>Doxycycline</td><td>Resistant</td></tr>" +
            "<tr><td>Polymyxin-B</td><td>Sensitivity</td></tr>" +
            "</table>";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roar_preview);
        back = findViewById(R.id.roar_preview_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        textView = findViewById(R.id.headerTitle);
           // getExtras() is used without a null check, so this screen must be started with an
           // Intent that carries extras.
           headerTitle = getIntent().getExtras().getString("title");
        textView.setText(headerTitle);
        m_MaxCapacity = getIntent().getExtras().getString("m_MaxCapacity");
         m_StringValue = getIntent().getExtras().getString("m_StringValue");
        Capacity = getIntent().getExtras().getString("Capacity");


        webView = findViewById(R.id.roar_preview);
        // Plugin support is turned on before any content is loaded, so it applies to the markup
        // loaded next.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // With a null base URL, relative links and resources inside m_StringValue have nothing to
        // resolve against; the string is treated as UTF-8 HTML, and a null value shows an empty
        // page.
        webView.loadDataWithBaseURL(null,m_StringValue, "text/html", "utf-8",null);

         LinearLayout homeLayout = findViewById(R.id.homebtnlayout);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flags are set, so this preview stays on the back stack beneath the new
                // BaseActivity.
                Intent intent = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Overridden to only finish, so the back icon, which calls onBackPressed, and the system
        // back key close the preview the same way.
        finish();
    }
}
