/*
 * Shows a chat screen inside a fragment that loads a message history from a server, draws it as
 * bubbles, posts new messages and deletes selected ones. onViewCreated finds its views through the
 * host activity, queues the history fetch and binds chatMessages to a ChatListAdapter; later
 * fetch, send and delete responses append to that list or rebuild the view, then notify the
 * adapter. The three Volley JSON POST requests follow one pattern: the "User" prefs supply tenant,
 * branch and user numbers, the "GetToken" prefs supply a bearer token, and parseNetworkResponse
 * stores the HTTP code in statusCode. Each listener then checks that code and the body's Status
 * field before acting. Row taps collect CommunicationNo values that the delete button posts, and a
 * successful delete detaches and reattaches the fragment so the history is fetched again.
 */
package com.galvavex.views.messages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ListViewAutoScrollHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.adapters.ChatListAdapter;
import com.galvavex.adapters.NotificationAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.libs.NotificationCenter;
import com.galvavex.libs.SizeNotifierRelativeLayout;
import com.galvavex.modals.ChatMessage;
import com.galvavex.modals.Status;
import com.galvavex.modals.UserType;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three listeners for itself: a NotificationCenter observer, a list scroll listener and a
 * touch listener. The scroll and touch callbacks both drive mScrollHelper, which is null until
 * initScrollHelper has run, so that method must come before either callback fires.
 */
public class MessagingActivity extends Fragment implements NotificationCenter.NotificationCenterDelegate, AbsListView.OnScrollListener, View.OnTouchListener {
    /**
     * Handed to the ChatListAdapter and grown by the history fetch and by successful sends. A new
     * list is made in each onViewCreated, so a view rebuilt after a delete starts empty instead of
     * repeating old bubbles.
     */
    private ArrayList<ChatMessage> chatMessages;
    private ListView chatListView;
    private EditText chatEditText1;
    private ImageView enterChatView1;
    private ChatListAdapter listAdapter;
    private ListViewAutoScrollHelper mScrollHelper;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    private NotificationAdapter notificationAdapter;
    private RecyclerView recyclerView;
    private boolean mActionDown = false;
    boolean EditTextFocus = false;
    private static final String TAG = "Message Activity";
    FloatingActionButton fabSpeedDial;
    /**
     * Every CommunicationNo tapped since the last clear, in tap order and with repeats. The set,
     * list and builder below are rebuilt from it on each tap.
     */
    ArrayList<String> Data = new ArrayList<String>();
    /**
     * Static, so every instance of this fragment shares it; refreshed from the "User" prefs on
     * each fetch and each send.
     */
    private static String Usernumber;
    /**
     * Raw ChatHistory array from the last successful fetch; null until one arrives, which the row
     * tap handler checks before indexing.
     */
    JSONArray chatListData;
    RelativeLayout relativeLayout;
    /**
     * Static progress dialog, replaced each time the view is created; the fetch and delete
     * requests show it and their callbacks dismiss it.
     */
    private static Dialog mprProgressDialog;
    ImageView deletebtn;
    HashSet<String> listToSet;
    List<String> listWithoutDuplicates;
    /**
     * Comma joined distinct selection that the delete confirmation posts.
     */
    StringBuilder commaSepValueBuilder;
    LinearLayout DataAvailable, NoDataAvailable;
    /**
     * HTTP code of the most recent parsed response. Each request's parseNetworkResponse writes it
     * before Volley delivers that request's listener, which reads it; all three requests share
     * this single field.
     */
    int statusCode;
    private static String chatMsg;
    private static String username;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.messaging_activity, container, false);
    }

    /**
     * Wires the screen once the layout exists. Views are looked up with
     * getActivity().findViewById, so they come from the host activity's whole hierarchy. The
     * history fetch is queued before the adapter is created; its response later fills the same
     * chatMessages list and notifies the adapter. Any exception during setup is printed, and every
     * step after the failing one is skipped.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {
            TextView toolbarTitle = getActivity().findViewById(R.id.headerTitle);
            toolbarTitle.setText("Messages");

            DataAvailable = getActivity().findViewById(R.id.availdata);
            NoDataAvailable = getActivity().findViewById(R.id.availnodata);
            // The data layout starts visible; the fetch response swaps to the empty layout when
            // Status is not "1".
            DataAvailable.setVisibility(View.VISIBLE);
            NoDataAvailable.setVisibility(View.GONE);

            LinearLayout searchLayout = getActivity().findViewById(R.id.searchLayout);
            // INVISIBLE rather than GONE, so the hidden search bar still keeps its space in the
            // header.
            searchLayout.setVisibility(View.INVISIBLE);
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());
            LinearLayout HomeBackBtn = getActivity().findViewById(R.id.homelayout);
            HomeBackBtn.setVisibility(View.VISIBLE);
            // Back starts BaseActivity with a plain intent; nothing here finishes the host
            // activity.
            HomeBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BaseActivity.class);
                    startActivity(intent);
                }
            });
            LinearLayout Msg = getActivity().findViewById(R.id.home_msglayout);
            Msg.setVisibility(View.GONE);
            chatMessages = new ArrayList<ChatMessage>();
            chatListView = getActivity().findViewById(R.id.chat_list_view);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatListView.getWindowToken(), 0);
            chatEditText1 = getActivity().findViewById(R.id.chat_edit_text1);
            enterChatView1 = getActivity().findViewById(R.id.enter_chat1);
            enterChatView1.setImageResource(R.drawable.ic_chat_send);
            relativeLayout = getActivity().findViewById(R.id.chatScreen);
            // Touches on the chat screen background close the keyboard. Returning true consumes
            // them, so the layout's own touch handling does not run.
            getActivity().findViewById(R.id.chatScreen).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The touched view's window token serves even when no view holds focus.
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
            });
            // A Scroller, the vertical scroll bar and the multi line input type together let a
            // long draft scroll vertically inside the box.
            chatEditText1.setScroller(new Scroller(getActivity().getApplicationContext()));
            chatEditText1.setVerticalScrollBarEnabled(true);
            chatEditText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            chatListView.setFocusable(false);
            // Queued before the adapter exists; Volley delivers the response later on the main
            // thread, after this method has returned.
            getChatCommunicationService();
            listAdapter = new ChatListAdapter(chatMessages, getActivity());
            chatListView.setAdapter(listAdapter);
            chatListView.smoothScrollToPosition(chatListView.getCount() - 1);
            chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // position indexes chatListData, the raw history array, which stays
                        // aligned with the adapter rows only while every row comes from that
                        // fetch; bubbles added after a send, or shown with no history loaded,
                        // have no entry there and cannot be selected.
                        if (chatListData == null || position >= chatListData.length())
                            return;
                        // A tap that maps to a history entry shows the delete button and closes
                        // the keyboard before the selection is updated.
                        FloatingActionButton delete = getActivity().findViewById(R.id.fab_delete);
                        delete.setVisibility(View.VISIBLE);
                        InputMethodManager inputmnger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmnger.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        JSONObject json_data = chatListData.getJSONObject(position);
                        String communicationNo = json_data.getString("CommunicationNo");
                        // Repeat taps on one row append duplicates here, and the HashSet pass
                        // below removes them. For taps on rows holding 12, 7 and 12, Data is [12,
                        // 7, 12] and the builder ends up with 12 and 7 joined by one comma, in the
                        // HashSet's iteration order rather than tap order.
                        Data.add(communicationNo);
                        Log.i("arrays", String.valueOf(Data));
                        // Collect the distinct selected communication numbers as a comma separated list
                        listToSet = new HashSet<String>(Data);
                        listWithoutDuplicates = new ArrayList<String>(listToSet);
                        commaSepValueBuilder = new StringBuilder();
                        for (int i = 0; i < listWithoutDuplicates.size(); i++) {
                            commaSepValueBuilder.append(listWithoutDuplicates.get(i));
                            // The comma follows every item but the last, so three items give a,b,c
                            // with no trailing comma.
                            if (i != listWithoutDuplicates.size() - 1) {
                                commaSepValueBuilder.append(",");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            chatEditText1.setGravity(Gravity.TOP);
            // Acts only on the key down of Enter, returning false for everything else so the
            // default handling runs. Unlike the send icon, it passes the text untrimmed, so "  hi
            // " is posted with its spaces; sendMessages trims only to test for emptiness.
            // Exceptions are swallowed and end in return false.
            chatEditText1.setOnKeyListener(new View.OnKeyListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                EditText editText = (EditText) v;
                                if (v == chatEditText1) {
                                    sendMessages(editText.getText().toString(), UserType.OTHER);
                                }
                                // The box is cleared even when the text was blank and nothing was
                                // sent.
                                chatEditText1.setText("");
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
            // The send icon posts only non-blank text, trimmed, and clears the box either way.
            enterChatView1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {

                    if (v == enterChatView1) {
                        if (chatEditText1.getText().toString().trim().length() > 0) {
                            sendMessages(chatEditText1.getText().toString().trim(), UserType.OTHER);
                        }
                    }
                    chatEditText1.setText("");
                }
            });
            // watcher1 keeps the send icon in step with whether the box holds text.
            chatEditText1.addTextChangedListener(watcher1);
            NotificationCenter.getInstance().addObserver(this, 999);
            // Tapping the box hides the delete button but keeps the selection in Data, so later
            // row taps add to it rather than starting a new one.
            chatEditText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatingActionButton delete = getActivity().findViewById(R.id.fab_delete);
                    delete.setVisibility(View.GONE);
                    if (v.getId() == chatEditText1.getId()) {
                        EditTextFocus = true;
                        chatEditText1.setCursorVisible(true);
                    }
                }
            });

            // The delete button starts hidden and appears only after a row tap maps to a history
            // entry.
            final FloatingActionButton fabdelete;
            fabdelete = getActivity().findViewById(R.id.fab_delete);
            fabdelete.setVisibility(View.GONE);
            fabdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Are you sure want to delete?");
                        // Not cancelable, so back and outside taps do nothing; the dialog closes
                        // only through Yes or No.
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The delete button shows only once a tapped row has been
                                        // mapped, so commaSepValueBuilder holds the selection here.
                                        DeleteCommunication(commaSepValueBuilder);
                                    }

                                });

                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // "No" drops the whole selection and hides the delete
                                        // button, so the next delete starts from a new tap.
                                        listWithoutDuplicates.clear();
                                        listToSet.clear();
                                        Data.clear();
                                        fabdelete.setVisibility(View.GONE);
                                    }
                                });


                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {

                    }
                }
            });
            // Runs last so a failure skips nothing else. When no view has focus, getCurrentFocus
            // returns null and the outer catch takes the resulting exception.
            InputMethodManager imn = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imn.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the comma joined selection as CommunicationNo to the delete endpoint when a network is
     * present, otherwise only shows the offline snackbar. On HTTP 200 with Status "1", the
     * listener hides the delete button and rebuilds the fragment's view, so onViewCreated runs
     * again and refetches the history into a new list.
     */
    private void DeleteCommunication(final StringBuilder CommunicationNo) {
        try {
            if (isNetworkConnected()) {
                // The progress dialog stays up until one of the callbacks below dismisses it.
                mprProgressDialog.show();
                RequestQueue queue = VolleyQueue.get(getActivity());
                SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE).edit();
                final SharedPreferences Token = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
                JSONObject postparams = new JSONObject();
                try {
                    postparams.put("CommunicationNo", CommunicationNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JsonObjectRequest RepliesPostRequest = new JsonObjectRequest(Request.Method.POST, Constants.DeleteChatCommunication, postparams,
                        new Response.Listener<JSONObject>() {
                            @SuppressLint("RestrictedApi")
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // The selection is dropped on every delivered response, failed
                                    // or not, so a retry needs fresh row taps.
                                    listWithoutDuplicates.clear();
                                    listToSet.clear();
                                    Data.clear();
                                    mprProgressDialog.dismiss();
                                    Log.i(TAG, "LoginFragment onResponse: " + response);
                                    // statusCode holds the code that parseNetworkResponse stored
                                    // for this response. Only 200 counts as success; any other
                                    // code that reaches the listener shows the body's Message.
                                    if (statusCode == HttpURLConnection.HTTP_OK) {
                                        boolean Response_status = response.getString("Status").equals("1");
                                        if (Response_status) {
                                            FloatingActionButton delete = getActivity().findViewById(R.id.fab_delete);
                                            delete.setVisibility(View.GONE);
                                            // Detach and re-attach to reload the chat list
                                            getFragmentManager().beginTransaction()
                                                    .detach(MessagingActivity.this).commitNowAllowingStateLoss();
                                            // The detach went through commitNowAllowingStateLoss,
                                            // so it has already run when this attach is queued;
                                            // the attach then recreates the view.
                                            getFragmentManager().beginTransaction()
                                                    .attach(MessagingActivity.this).commitAllowingStateLoss();
                                        } else {
                                            String Error_message = response.getString("Message");
                                            snackBar(Error_message);
                                        }
                                    } else {
                                        String Error_message = response.getString("Message");
                                        snackBar(Error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the "error" value from the server's JSON body. When no HTTP
                        // response exists, as on a timeout, networkResponse is null, and the catch
                        // still dismisses the dialog.
                        try {
                            mprProgressDialog.dismiss();
                            Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                            JSONObject data = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            String message = data.getString("error");
                            snackBar(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mprProgressDialog.dismiss();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "Bearer " + Token.getString("access_token", ""));
                        params.put("Accept", "application/json");
                        return params;
                    }

                    @Override
                    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        statusCode = response.statusCode;
                        Log.i(TAG, "parseNetworkResponse: " + statusCode);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as JSON, with no charset parameter.
                        return "application/json";
                    }
                };
                queue.add(RepliesPostRequest);
            } else {
                noInternetSnackbar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same Enter handling as the listener set on the box in onViewCreated, except that it prints
     * exceptions instead of swallowing them.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        EditText editText = (EditText) v;
                        if (v == chatEditText1) {
                            sendMessages(editText.getText().toString(), UserType.OTHER);
                        }
                        chatEditText1.setText("");
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Sizes the list to show every row without scrolling. Each row is measured through the
     * adapter, passing the previous view back as convertView, and the heights are summed with one
     * divider between each pair. For three rows of 100 px and a 2 px divider the height is 3 * 100
     * + 2 * 2 = 304. Returns early when the list has no adapter.
     */
    private void SetListViewHeightBasedOnChildren(ListView listView) {

        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                view = listAdapter.getView(i, view, listView);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the history for the tenant, branch and user stored in the "User" prefs. On HTTP 200
     * with Status "1", every ChatHistory entry is appended to chatMessages and the adapter is told
     * to redraw. A Status other than "1" swaps to the empty layout and shows the server's Message.
     * Without a network, only the offline snackbar appears and no request is queued.
     */
    private void getChatCommunicationService() {
        {
            try {
                if (isNetworkConnected()) {
                    mprProgressDialog.show();
                    RequestQueue queue = VolleyQueue.get(getActivity());
                    SharedPreferences Userprf = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                    final SharedPreferences Token = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
                    Usernumber = Userprf.getString("UserNo", "");
                    JSONObject postparams = new JSONObject();
                    try {
                        postparams.put("TenantNo", Userprf.getString("TenantNo", ""));
                        postparams.put("TenantBranchNo", Userprf.getString("TenantBranchNo", ""));
                        postparams.put("UserNo", Userprf.getString("UserNo", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JsonObjectRequest userPostRequest = new JsonObjectRequest(Request.Method.POST, Constants.getChatCommunication, postparams,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        mprProgressDialog.dismiss();
                                        if (statusCode == HttpURLConnection.HTTP_OK) {
                                            boolean Response_status = response.getString("Status").equals("1");
                                            if (Response_status) {
                                                DataAvailable.setVisibility(View.VISIBLE);
                                                NoDataAvailable.setVisibility(View.GONE);
                                                // The response is written out and parsed back into a
                                                // separate JSONObject. getString on ChatHistory
                                                // yields the array's JSON text, which is then parsed
                                                // into an array.
                                                String myData = String.valueOf(response);
                                                JSONObject myJSON = new JSONObject(myData);
                                                JSONArray chatHistory = new JSONArray(myJSON.getString("ChatHistory"));
                                                // The array is parsed twice: chatHistory feeds
                                                // the bubbles and chatListData is kept for mapping
                                                // tapped rows back to their CommunicationNo.
                                                chatListData = new JSONArray(myJSON.getString("ChatHistory"));
                                                for (int i = 0; i < chatHistory.length(); i++) {
                                                    JSONObject data = chatHistory.getJSONObject(i);
                                                    // Entries are mapped in server order, and
                                                    // getUserType picks SELF or OTHER for each one. A
                                                    // missing field makes getString throw JSONException,
                                                    // which ends the loop with earlier entries already
                                                    // added and the adapter not notified.
                                                    chatMessages.add(new ChatMessage(data.getString("ChatMessage"), data.getString("UserName"), getUserType(data), Status.SENT, data.getString("ChatTime"), data.getString("ChatDate"), data.getString("CommunicationNo")));
                                                    Log.i("chatMessages", "getValuesFromJson: " + chatMessages.size());
                                                }
                                                // Skips the refresh when no adapter has been set.
                                                if (listAdapter != null) {
                                                    listAdapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                DataAvailable.setVisibility(View.GONE);
                                                NoDataAvailable.setVisibility(View.VISIBLE);
                                                String Error_message = response.getString("Message");
                                                snackBar(Error_message);
                                            }
                                        } else {
                                            String Error_message = response.getString("Message");
                                            snackBar(Error_message);

                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Dismissed before the body is read, so a missing networkResponse
                            // still closes the dialog.
                            mprProgressDialog.dismiss();
                            try {
                                Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                                JSONObject data = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                                String message = data.getString("error");
                                snackBar(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Authorization", "Bearer " + Token.getString("access_token", ""));
                            params.put("Accept", "application/json");
                            return params;
                        }

                        @Override
                        public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            statusCode = response.statusCode;
                            Log.i(TAG, "parseNetworkResponse: " + statusCode);
                            return super.parseNetworkResponse(response);
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };
                    queue.add(userPostRequest);
                } else {
                    noInternetSnackbar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posted to the list's queue so it runs after the layout pass that notifyDataSetChanged
     * triggers, then selects the last row using the adapter's new count.
     */
    private void scrollMyListViewToBottom() {
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(listAdapter.getCount() - 1);
            }
        });
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Short snackbar anchored to the activity's content view.
     */
    private void snackBar(String message) {
        Snackbar
                .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
                .show();
    }


    /**
     * Fills chatMessages from the fixed sample in the string below. The text, pathalogistName,
     * times and timestamp of each "message" entry become a SENT ChatMessage. A parse failure is
     * printed, and entries added before it stay in the list.
     */
    private void getValuesFromJson() {
        try {
            JSONObject jsonObject = new JSONObject("{\n" +
                    "  \"message\": [\n" +
                    "    {\n" +
                    "      \"messageType\": \"login_background\",\n" +
                    "      \"pathalogistId\": \"17\",\n" +
                    "      \"pathalogistName\": \"Jordan Ellis\",\n" +
                    "      \"text\": \"R u There ?\",\n" +
                    "      \"timestamp\": \"01 Aug 2018 04:41:51\"\n" +
                    "      \"times\": \"04:41:51\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"messageType\": \"login_background\",\n" +
                    "      \"pathalogistId\": \"17\",\n" +
                    "      \"pathalogistName\": \"Jordan Ellis\",\n" +
                    "      \"text\": \"Helooo\",\n" +
                    "      \"timestamp\": \"01 Aug 2018 04:41:51\"\n" +
                    "      \"times\": \"04:41:51\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"messageType\": \"login_background\",\n" +
                    "      \"pathalogistId\": \"17\",\n" +
                    "      \"pathalogistName\": \"Jordan Ellis\",\n" +
                    "      \"text\": \"How are you ?\",\n" +
                    "      \"timestamp\": \"01 Aug 2018 04:41:51\"\n" +
                    "      \"times\": \"04:41:51\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"messageType\": \"2\",\n" +
                    "      \"pathalogistId\": \"17\",\n" +
                    "      \"pathalogistName\": \"Casey Morgan\",\n" +
                    "      \"text\": \"I am fine\",\n" +
                    "      \"timestamp\": \"01 Aug 2018 04:41:51\"\n" +
                    "      \"times\": \"04:41:51\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}");
            JSONArray jsonArray = new JSONArray(jsonObject.getString("message"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageObject = jsonArray.getJSONObject(i);
                chatMessages.add(new ChatMessage(messageObject.getString("text"), messageObject.getString("pathalogistName"), getUserType(messageObject), Status.SENT, messageObject.getString("times"), messageObject.getString("timestamp"), messageObject.getString("")));
                Log.i("chatMessages", "getValuesFromJson: " + chatMessages.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the entry's "UsersNo" with the "UserNo" stored in the "User" prefs, the same one
     * used for requests. A match gives OTHER and any other value gives SELF; a missing "UsersNo"
     * returns null.
     */
    private UserType getUserType(JSONObject data) {
        try {
            SharedPreferences prfs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            String Userno = prfs.getString("UserNo", "");
            if (!data.getString("UsersNo").equals(Userno))
                return UserType.SELF;
            else
                return UserType.OTHER;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Hides the soft keyboard for the given view
    protected void hideKeyboard(View view) {
        try {
            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank or whitespace-only text returns before any request. The sender passed on comes from
     * the "userno" key of the "Usernumber" prefs, a different store from the "User" prefs that the
     * request body uses, and becomes the new bubble's pathologist name. The type argument is
     * passed along, but the bubble built on success is always OTHER.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendMessages(String texts, UserType type) {

        SharedPreferences prfs = getActivity().getSharedPreferences("Usernumber", Context.MODE_PRIVATE);
        String Userno = prfs.getString("userno", "");
        if (texts.trim().length() == 0)
            return;
        InsertChatCommunicationService(texts,type,Userno);
    }

    /**
     * Posts the message with FromId, tenant and branch from the "User" prefs. On HTTP 200 with
     * Status "1" it appends a local bubble and scrolls to it; otherwise it shows the server's
     * Message. Unlike the fetch and the delete, it shows no progress dialog.
     */
    private void InsertChatCommunicationService(final String mTexts, UserType mType, final String Userno) {
        try {
            if (isNetworkConnected()) {
                // The text and sender are also kept in static fields, but the success callback
                // builds the bubble from this send's own ones, so a second send before the first
                // response arrives does not change the first.
                chatMsg  = mTexts;
                username = Userno;
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard and sets the window's soft input state to visible, so the
                // keyboard stays open while the box is cleared after sending.
                mgr.showSoftInput(chatEditText1, InputMethodManager.SHOW_IMPLICIT);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                RequestQueue queue = VolleyQueue.get(getActivity());
                SharedPreferences Userprf = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                final SharedPreferences Token = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
                Usernumber = Userprf.getString("UserNo", "");
                JSONObject postparams = new JSONObject();
                try {
                    postparams.put("FromId", Userprf.getString("UserNo", ""));
                    postparams.put("ChatMessage",mTexts);
                    postparams.put("TenantNo", Userprf.getString("TenantNo", ""));
                    postparams.put("TenantBranchNo", Userprf.getString("TenantBranchNo", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JsonObjectRequest userPostRequest = new JsonObjectRequest(Request.Method.POST, Constants.getInsertChatCommunication, postparams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    if (statusCode == HttpURLConnection.HTTP_OK) {
                                        boolean Response_status = response.getString("Status").equals("1");
                                        if (Response_status) {
                                            // The time label uses a 12 hour clock with a dot, so
                                            // 3:07 in the afternoon becomes "03.07 PM" in an
                                            // English locale; the date label is the fixed word
                                            // Today.
                                            String times = new SimpleDateFormat("hh.mm aa").format(new java.util.Date()).toString();
                                            ChatMessage message = new ChatMessage();
                                            message.setMessageText(mTexts);
                                            message.setPathologistName(Userno);
                                            message.setUserType(UserType.OTHER);
                                            message.setMessageStatus(Status.SENT);
                                            message.setMsgTime(times);
                                            message.setMsgDate("Today");
                                            chatMessages.add(message);
                                            if (listAdapter != null) {
                                                listAdapter.notifyDataSetChanged();
                                                scrollMyListViewToBottom();
                                            }
                                        } else {
                                            String Error_message = response.getString("Message");
                                            snackBar(Error_message);
                                        }
                                    } else {
                                        String Error_message = response.getString("Message");
                                        snackBar(Error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Same body handling as the other requests: the "error" value is
                            // shown, and a missing networkResponse ends in the catch.
                            Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                            JSONObject data = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            String message = data.getString("error");
                            snackBar(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "Bearer " + Token.getString("access_token", ""));
                        params.put("Accept", "application/json");
                        return params;
                    }

                    @Override
                    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        statusCode = response.statusCode;
                        Log.i(TAG, "parseNetworkResponse: " + statusCode);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                queue.add(userPostRequest);
            } else {
                noInternetSnackbar();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Local echo with no request: the text is appended at once as a SENT bubble. After 5 seconds,
     * a new single-thread scheduler marks that bubble DELIVERED and appends a SELF bubble with the
     * same text. The list changes on that scheduler thread, while the adapter refresh is posted
     * back to the UI thread.
     */
    private void sendMessage(final String messageText, UserType userType) {
        if (messageText.trim().length() == 0)
            return;

        final ChatMessage message = new ChatMessage();
        message.setMessageStatus(Status.SENT);
        message.setMessageText(messageText);
        message.setPathologistName("Jordan Ellis");
        message.setPathologistId("0000000000");
        message.setUserType(userType);
        message.setMessageTime(new Date().getTime());
        chatMessages.add(message);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            scrollMyListViewToBottom();
        }
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                message.setMessageStatus(Status.DELIVERED);

                ChatMessage reply = new ChatMessage();
                reply.setMessageStatus(Status.SENT);
                reply.setMessageText(messageText);
                reply.setUserType(UserType.SELF);
                reply.setPathologistName("Casey Morgan");
                reply.setPathologistId("273");
                reply.setMessageTime(new Date().getTime());
                chatMessages.add(reply);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                        scrollMyListViewToBottom();
                    }
                });
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * Posts forceScroll to the list's queue so it runs after pending layout; it needs
     * mScrollHelper from initScrollHelper.
     */
    private void startAutoScroll() {
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                forceScroll();
            }
        });
    }

    /**
     * Empty body, so the notifications registered for in onViewCreated arrive but change nothing.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {

    }

    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    /**
     * Builds the helper that the touch and scroll callbacks drive. EDGE_TYPE_OUTSIDE lets touches
     * beyond the list's bounds still trigger scrolling. The overridden scrollTargetBy ignores the
     * deltas it receives and each time scrolls the list 50 px toward later rows with zero
     * duration, also turning on fast scroll.
     */
    private void initScrollHelper() {
        mScrollHelper = new ListViewAutoScrollHelper(chatListView) {

            @Override
            public void scrollTargetBy(int deltaX, int deltaY) {
                chatListView.smoothScrollBy(50, 0);
                chatListView.setFastScrollEnabled(true);
            }
        };
        mScrollHelper.setEnabled(true);
        mScrollHelper.setEdgeType(ListViewAutoScrollHelper.EDGE_TYPE_OUTSIDE);
    }

    /**
     * Feeds the helper a synthetic ACTION_MOVE one pixel above the list's top edge, at the list's
     * x position within its parent. Because scrollTargetBy is overridden, any scroll the helper
     * starts is the fixed 50 px step.
     */
    private void forceScroll() {
        long now = System.currentTimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, chatListView.getX(), -1, 0);
        mScrollHelper.onTouch(chatListView, motionEvent);
    }

    /**
     * Looks up the platform status_bar_height dimension by name. getIdentifier returns 0 when it
     * is absent, which leaves the result at 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * When scrolling stops and mActionDown is false, one forced auto scroll step is issued.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !mActionDown) {
            forceScroll();
        }
    }

    /**
     * toggleSoftInput hides the keyboard if it is showing, so this opens it only when it is
     * hidden.
     */
    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Switches the send icon between its idle and active forms. For non-empty text, onTextChanged
     * sets the idle icon, but afterTextChanged runs after it for the same edit and sets the final
     * one: active for any text, idle for empty.
     */
    private final TextWatcher watcher1 = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (s.length() == 0)
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            else
                enterChatView1.setImageResource(R.drawable.ic_chat_send_active);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            final String msgText = chatEditText1.getText().toString();

            if (!msgText.equals("")) {
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            }
        }
    };

    /**
     * Passes every touch straight to mScrollHelper and returns whether the helper consumed it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return mScrollHelper.onTouch(v, event);
    }
}
