/*
 * Screen that shares a fixed text, either through the WeChat SDK to a chat or to the timeline, or
 * by SMS to a number picked from the contacts. Both paths end in notifiServer, which posts the
 * user id and then finishes the activity through ActUtils. WeChat success arrives in onResp. SMS
 * success arrives as a broadcast tagged with a random token unique to this instance. The SMS path
 * needs the contact pick in onActivityResult to fill numberList before a number is chosen.
 */
package com.valsalix.yzsbsjb.wxapi;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener,
        DialogInterface.OnClickListener {

    /**
     * Passed to both createWXAPI and registerApp in onCreate.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;
    LinearLayout ll_all;
    ImageButton ib_friend, ib_msg, ib_wx;
    Button btn_cancel;
    /**
     * Numbers of the most recently picked contact, in cursor order; the index chosen in the number
     * dialog is looked up here.
     */
    String[] numberList;
    String username;
    BroadcastReceiver br;
    /**
     * Action of the SMS sent-status broadcast; the intent is limited to this package and carries
     * sendToken.
     */
    public static final String MSG_SEND = "com.valsalix.store.msg_send";
    private static final String EXTRA_SEND_TOKEN = "send_token";
    /**
     * The receiver ignores any MSG_SEND broadcast whose extra differs from this value, so a status
     * from another instance's send is not counted.
     */
    private String sendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wxentry);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ib_friend = (ImageButton) findViewById(R.id.ib_friend);
        ib_msg = (ImageButton) findViewById(R.id.ib_msg);
        ib_wx = (ImageButton) findViewById(R.id.ib_wx);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        ib_friend.setOnClickListener(this);
        ib_msg.setOnClickListener(this);
        ib_wx.setOnClickListener(this);
        // Made once per instance from a 64-bit SecureRandom value, giving up to 16 hex characters,
        // before the receiver starts listening.
        sendToken = Long.toHexString(new SecureRandom().nextLong());
        IntentFilter filter = new IntentFilter(MSG_SEND);
        br = new MyBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(br, filter);

        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // A failed registration is only logged; the buttons stay active and sends still go through
        // the API.
        if (!api.registerApp(APP_ID)) {
            Log.d("aaa", "registerAppToWx error");
        }
        // Lets the SDK pass a request or response carried by the launching intent to onReq or
        // onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp arg0) {
        // Only ERR_OK leads to notifiServer, which finishes the screen afterward. A user cancel
        // finishes the screen at once. A denial or any other code only logs or toasts and leaves
        // the screen open.
        switch (arg0.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("aaa", "用户取消");
                ActUtils.killAct(this);
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.d("aaa", "分享成功");
                notifiServer();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("aaa", "发送被拒绝");
                Toast.makeText(this, "发送被拒绝", Toast.LENGTH_SHORT).show();
                break;
            default:
                Log.d("aaa", "发送返回");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current, then the SDK parses it. This is how a
        // share result reaches onResp when the activity already exists.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_wx:
                // When the check fails, a toast is shown instead of a send.
                if (!api.isWXAppSupportAPI()) {
                    Toast.makeText(this, R.string.nowx_or_wxald, Toast.LENGTH_SHORT).show();
                } else {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = getString(R.string.share_text);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    // 发送文本类型的消息时，title字段不起作用
                    msg.description = getString(R.string.share_text);

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Appending the current millis gives taps in different milliseconds different
                    // transaction ids.
                    req.transaction = getString(R.string.share_text) + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
                    req.message = msg;
                    // WXSceneSession targets a single chat; the ib_friend branch differs only by
                    // using WXSceneTimeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // 调用api接口发送数据到微信
                    api.sendReq(req);
                }
                break;
            case R.id.ib_friend:
                if (!api.isWXAppSupportAPI()) {
                    Toast.makeText(this, R.string.nowx_or_wxald, Toast.LENGTH_SHORT).show();
                } else {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = getString(R.string.share_text);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    // 发送文本类型的消息时，title字段不起作用
                    msg.description = getString(R.string.share_text);

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // transaction字段用于唯一标识一个请求
                    req.transaction = getString(R.string.share_text) + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                }
                break;
            case R.id.ib_msg:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 999 is matched in onActivityResult.
                startActivityForResult(intent, 999);
                break;
            case R.id.btn_cancel:
                ActUtils.killAct(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled picker returns another result code, and nothing happens.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            ContentResolver cr = getContentResolver();
            Uri contactData = data.getData();

            // managedQuery ties this cursor to the activity lifecycle, so it is not closed here,
            // unlike the phone cursor below.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            // Name and id are read from the first row of the picked contact.
            username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // Selects every phone row whose CONTACT_ID equals the picked id, passed as a bound
            // argument.
            Cursor phone = cr.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] { contactId }, null);
            // Sized from the row count so each row fills one slot in order; with zero rows the
            // dialog shows only the title.
            numberList = new String[phone.getCount()];
            int i = 0;
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone
                        .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Removes spaces and every "+86", for example "+86 123 4567" becomes "1234567".
                usernumber = usernumber.replaceAll(" ", "").replace("+86", "");
                Log.d("aaa", usernumber + " (" + username + ")");
                numberList[i++] = usernumber;
            }
            phone.close();
            // This activity is the item listener, so tapping a number calls
            // onClick(DialogInterface, int) with that number's index.
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(username).setItems(numberList, this)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The explicit package and the token extra tie the sent-status broadcast to this
        // instance's receiver.
        Intent sentIntent = new Intent(MSG_SEND);
        sentIntent.setPackage(getPackageName());
        sentIntent.putExtra(EXTRA_SEND_TOKEN, sendToken);
        PendingIntent pi = PendingIntent.getBroadcast(this, 87, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The earlier parts get an intent with no action, so the MSG_SEND filter does not match
        // them and the receiver stays silent.
        PendingIntent pi2 = PendingIntent.getBroadcast(this, 87, new Intent(), 0);
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits the text into SMS-sized parts; a short text yields one part, and
        // that part gets pi.
        ArrayList<String> msg = sms.divideMessage(getString(R.string.share_text));
        ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();

        // only the last part reports back so the server is notified once
        for (int i = 0; i < msg.size(); i++) {
            // For example, with three parts, indices 0 and 1 get pi2 and index 2 gets pi.
            if (i == msg.size() - 1) {
                pis.add(pi);
            } else {
                pis.add(pi2);
            }
        }
        // which indexes the numberList built in onActivityResult. The delivery list is null, so
        // only the sent status is reported.
        sms.sendMultipartTextMessage(numberList[which], null, msg, pis, null);
        // The progress dialog stays up until the receiver reports a failure or a notifiServer
        // callback dismisses it.
        showProgressDialog(null, null);
    }

    /**
     * Posts the current user's bid as userId. It is called from onResp on WeChat success and from
     * the receiver on SMS success.
     */
    public void notifiServer() {
        RequestParams p = new RequestParams();
        p.put("userId", StaticData.user.getBid());
        new AsyncHttpClient().post("http://203.0.113.10/convenience/phonePublic/share", p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dismissProgressDialog();
                try {
                    // The message field is an integer: 0 shows the points-added toast, 1 shows the
                    // daily-limit toast, and any other value shows nothing.
                    int result = response.getInt("message");
                    switch (result) {
                        case 0:
                            Toast.makeText(WXEntryActivity.this, "分享成功，积分+5", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(WXEntryActivity.this, "今日已达分享积分获取上限", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("aaa", "asdfkjasd;fjas=" + e.getMessage());
                } finally {
                    // finally closes the screen whether or not the field could be parsed.
                    ActUtils.killAct(WXEntryActivity.this);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgressDialog();
                Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                // The failure path also finishes the screen after its toast, matching the success
                // path.
                ActUtils.killAct(WXEntryActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the receiver registered in onCreate; a sent status arriving after this point is
        // not handled.
        unregisterReceiver(br);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the matching token are ignored, including those sent for another
            // instance of this screen.
            if (sendToken != null && sendToken.equals(intent.getStringExtra(EXTRA_SEND_TOKEN))) {
                // getResultCode holds the status SmsManager set when firing the last part's
                // PendingIntent; RESULT_OK means that part was sent.
                if (getResultCode() == RESULT_OK) {
                    notifiServer();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(WXEntryActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
