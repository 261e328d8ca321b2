/*
 * Shows a running network-diagnosis log and lets the user copy it to the clipboard. onCreate
 * builds the views, creates a NetworkDiagnoser, calls NetworkDiagnoseHelper.start, registers a
 * receiver for the diagnose LOG and END broadcasts and starts ServerReachableService; onDestroy
 * unregisters the receiver and stops the service. Each LOG broadcast appends its "log" extra to
 * resultBuilder and redraws the whole text. END appends a closing line and unlocks the button,
 * which until then is disabled. Copying puts the text on the clipboard and then starts a new,
 * empty builder.
 */
package tv.panda.live.xy.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import tv.panda.live.view.BaseActivity;
import tv.panda.live.xy.R;
import tv.panda.live.xy.service.ServerReachableService;
import tv.panda.mob.networkediagnose.diagnose.NetworkDiagnoser;
import tv.panda.mob.networkediagnose.diagnose.bean.PingResult;
import tv.panda.mob.networkediagnose.diagnose.bean.SocketResult;
import tv.panda.mob.networkediagnose.utils.NetworkDiagnoseHelper;

/**
 * 网络诊断的详细界面
 */
public class NetworkCheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the whole log so far; it is rewritten in full after every broadcast rather than
     * appended to.
     */
    private TextView resultView;

    private NetworkDiagnoser diagnoser;

    /**
     * Collects every log line and the end line in arrival order; replaced by an empty builder
     * after each copy.
     */
    private StringBuilder resultBuilder;

    private Button diagnoseButton;

    private ClipboardManager clipboardManager;

    /**
     * Clipboard text, filled from resultBuilder only while it is empty, so the first copy fixes it
     * and later copies reuse it unchanged.
     */
    private String resultText = "";

    /**
     * Registered in onCreate and unregistered in onDestroy; a context-registered receiver runs
     * onReceive on the main thread, so handleBroadcast may touch views.
     */
    private BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pl_libres_activity_newwork_monitor);
        resultBuilder = new StringBuilder();

        // Views must exist before the receiver is registered, because handleBroadcast writes to
        // resultView and diagnoseButton.
        initViews();
        diagnoser = new NetworkDiagnoser(this);
        NetworkDiagnoseHelper.start(this);
        registerLogReceiver();
        showDiagnoseInfo();

        // 启动服务器可达性检测
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onCreate already runs on the UI thread, so runOnUiThread runs this at once
                // instead of queuing it.
                startReachabilityService();
            }
        });
    }

    private void initViews() {
        resultView = (TextView) findViewById(R.id.tv_result);

        diagnoseButton = (Button) findViewById(R.id.btn_diagnose);
        diagnoseButton.setOnClickListener(this);
        // The button starts disabled with in-progress text; only the END broadcast enables it, so
        // copying has to wait for the diagnosis to finish.
        diagnoseButton.setText("诊断中...");
        diagnoseButton.setClickable(false);
    }

    private void showDiagnoseInfo() {
        onDiagnoseResult(diagnoser.getSocketResult());
        onDiagnoseResult(diagnoser.getPingResult());
    }

    private void onDiagnoseResult(PingResult pingBean) {

    }

    private void onDiagnoseResult(SocketResult socketBean) {

    }
    private void handleBroadcast(Intent intent) {
        String tResult;
        // Only the two actions registered in registerLogReceiver are expected here; any other
        // action returns without changing the log.
        switch (intent.getAction()) {
            case "tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_LOG":
                    tResult = intent.getStringExtra("log");
                break;
            case "tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_END":
                // Adds a closing line and turns the button into the copy action.
                tResult = "诊断结束\n";
                diagnoseButton.setText("复制网络诊断结果");
                diagnoseButton.setClickable(true);
                break;
            default:
                return;
        }

        // Redraws from the full builder. For example, after lines "a\n" and "b\n" the view shows
        // both lines, not just the newest one.
        resultBuilder.append(tResult);
        resultView.setText(resultBuilder.toString());
    }

    private void registerLogReceiver() {
        IntentFilter tIntentFilter = new IntentFilter();
        tIntentFilter.addAction("tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_LOG");
        tIntentFilter.addAction("tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_END");
        registerReceiver(logReceiver, tIntentFilter);
    }

    private void startReachabilityService() {
        ServerReachableService.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, and the stop call matches the service start
        // there.
        unregisterReceiver(logReceiver);
        ServerReachableService.stop(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_diagnose) {
            copyResult();
        }
    }

    private void copyResult() {
        // The clipboard service is looked up on the first copy and cached after that.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // Example: the first copy after END sets resultText to the full log. A second copy sends
        // that same text again, even though resultBuilder was emptied.
        if (TextUtils.isEmpty(resultText)) {
            resultText = resultBuilder.toString();
        }
        ClipData tClipData = ClipData.newPlainText("simple text", resultText);
        clipboardManager.setPrimaryClip(tClipData);
        Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_LONG).show();
        // Broadcasts that arrive after this start a new log instead of adding to the copied one.
        resultBuilder = new StringBuilder();
    }
}
