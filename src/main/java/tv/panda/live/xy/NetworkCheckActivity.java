/*
 * Screen that runs a network diagnosis and shows its log as it arrives. onCreate sets up the views
 * and a NetworkDiagnoser, initialises NetworkDiagnoseManager, registers a receiver for the
 * diagnose log and end broadcasts, and starts ServerReachableService. Each log broadcast is
 * appended to logBuilder and the full text is redrawn. The end broadcast appends a closing line
 * and turns the button into a copy button. onDestroy unregisters the receiver and stops the
 * service, and a button click copies the log to the clipboard and resets the buffer.
 */
package tv.panda.live.xy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import tv.panda.live.xy.service.ServerReachableService;
import tv.panda.mob.networkediagnose.diagnoser.model.DiagnoseInfo;
import tv.panda.mob.networkediagnose.diagnoser.model.DiagnoseResult;
import tv.panda.mob.networkediagnose.diagnoser.NetworkDiagnoser;
import tv.panda.mob.networkediagnose.manager.NetworkDiagnoseManager;

public class NetworkCheckActivity extends Activity implements OnClickListener {

    private TextView resultView;
    private Button diagnoseButton;

    private NetworkDiagnoser diagnoser;
    /**
     * Delivered on the main thread, so handleDiagnoseIntent can touch the views directly.
     */
    private BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDiagnoseIntent(intent);
        }
    };
    private StringBuilder logBuilder;

    private void handleDiagnoseIntent(Intent intent) {
        String content;
        // Actions other than the two registered ones return without changing the log.
        switch (intent.getAction()) {
            case "tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_END":
                content = "诊断结束\n";
                diagnoseButton.setText("复制网络诊断结果");
                // The button stays unclickable from initViews until this end broadcast, so copying
                // is only possible after diagnosis ends.
                diagnoseButton.setClickable(true);
                break;
            case "tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_LOG":
                // If the extra is missing, StringBuilder.append of a null String adds the text
                // null.
                content = intent.getStringExtra("log");
                break;
            default:
                return;
        }

        logBuilder.append(content);
        // The whole buffer is shown each time, not just the new line.
        resultView.setText(logBuilder.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_check);

        logBuilder = new StringBuilder();

        this.initViews();

        // Created before showInitialResults, which reads from it.
        diagnoser = new NetworkDiagnoser(this);

        NetworkDiagnoseManager.init(this);

        // Registered before the service is started, so broadcasts sent after the start are
        // received.
        registerLogReceiver();
        showInitialResults();

        // Called on the main thread, so runOnUiThread runs this immediately, still inside
        // onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startServerReachable();
            }
        });

    }

    private void initViews() {
        resultView = (TextView) findViewById(R.id.tv_result);
        diagnoseButton = (Button) findViewById(R.id.btn_diagnose);
        diagnoseButton.setOnClickListener(this);

        diagnoseButton.setText("诊断中...");
        diagnoseButton.setClickable(false);

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showInitialResults() {
        onDiagnoseInfo(diagnoser.getDiagnoseInfo());
        onDiagnoseFinished(diagnoser.getDiagnoseResult());
    }

    private void registerLogReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_LOG");
        filter.addAction("tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_END");
        registerReceiver(logReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_diagnose) {
            copyResultToClipboard();
        }
    }

    private void onDiagnoseInfo(DiagnoseInfo info) {
    }

    private void onDiagnoseFinished(DiagnoseResult result) {
    }

    private void startServerReachable() {
        ServerReachableService.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerLogReceiver in onCreate.
        unregisterReceiver(logReceiver);
        ServerReachableService.stop(this);
    }

    private ClipboardManager clipboard;
    /**
     * Keeps the last copied text between clicks.
     */
    private String copyText = "";

    private void copyResultToClipboard() {
        if (clipboard == null) {
            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }

        // With an empty buffer, the previous copyText is reused. For example, a second click with
        // no new broadcasts copies the same text as the first.
        if (!TextUtils.isEmpty(logBuilder)) {
            copyText = logBuilder.toString();
        }
        ClipData clipData = ClipData.newPlainText("simple text", copyText);
        clipboard.setPrimaryClip(clipData);

        Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_LONG).show();

        // Later copies contain only lines received after this point. resultView still shows the
        // old text until the next broadcast redraws it from the new buffer.
        logBuilder = new StringBuilder();
    }

}
