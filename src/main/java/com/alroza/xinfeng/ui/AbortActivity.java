/*
 * An about screen that shows the version and a hotline, and opens the user and privacy agreements
 * in H5Activity. Tapping the version five times within one second unlocks a dialog, once per
 * activity instance, that shares the newest log file over WeChat. Tapping the hotline opens the
 * dialer with that number.
 */
package com.alroza.xinfeng.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.share.ShareChannel;
import com.alroza.xinfeng.share.ShareManager;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.FileHelper;
import com.briroza.core.base.ToolbarStatusBarActivity;

import java.io.File;
import java.util.Arrays;

public class AbortActivity extends ToolbarStatusBarActivity {

	/**
	 * A sliding window of the last five tap times. It starts as zeros, which are far older than
	 * any recent uptime.
	 */
	private long[] clickTimestamps = new long[5];
	private boolean unlocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abort);

		TextView tvVersion = findViewById(R.id.tv_version);
		TextView tvHotline = findViewById(R.id.tv_telephone);
		tvVersion.setText(getString(R.string.app_version_format, "3.1.3"));
		tvVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After one unlock, further taps are ignored for the rest of this activity's life.
				if (unlocked) {
					return;
				}
				// 1秒内连续点击5次后弹出发送日志对话框
				System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
				clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
				// Fires when the oldest of the five taps is under 1000 ms old. Example: taps at 0,
				// 200, 400, 600 and 800 ms give 0 > 800 - 1000, so it unlocks. The window is then
				// zeroed.
				if (clickTimestamps[0] > (SystemClock.uptimeMillis() - 1000)) {
					Arrays.fill(clickTimestamps, 0);
					unlocked = true;
					showLogShareDialog();
				}
			}
		});

		tvHotline.setText(Html.fromHtml(getString(R.string.hotline)));
		tvHotline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});

		findViewById(R.id.tv_protocol_user).setOnClickListener(view -> {
			Intent intent = new Intent(this, H5Activity.class);
			intent.putExtra("bundle_key_url", "https://i.purifier.example/protocol-user.html");
			startActivity(intent);
		});
		findViewById(R.id.tv_protocol_privacy).setOnClickListener(view -> {
			Intent intent = new Intent(this, H5Activity.class);
			intent.putExtra("bundle_key_url", "https://i.purifier.example/protocol-privacy.html");
			startActivity(intent);
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Picks the most recently modified file in the log directory. It copies it under a timestamped
	 * name in the same directory and shares that file to a WeChat friend. It does nothing when the
	 * directory is missing or empty.
	 */
	private void shareLatestLog() {
		String logDir = FileHelper.getLogDir();
		File logDirFile = new File(logDir);
		if (logDirFile.exists() && logDirFile.isDirectory()) {
			File[] files = logDirFile.listFiles();
			if (files == null || files.length <= 0) {
				return;
			}
			// Sorts by lastModified in descending order, so index 0 is the newest file.
			Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
			File logFile = files[0];
			// The name follows the pattern yyyyMMdd_HHmmss plus "_log.txt". Because it stays in
			// the log directory, it will be the newest file on the next run.
			File destLogFile = new File(logFile.getParent(), DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_log.txt");
			FileHelper.copyFile(logFile, destLogFile);
			logFile.renameTo(destLogFile);
			String logFilePath = destLogFile.getAbsolutePath();
			// shareText sends the file at this path, so the log itself reaches the recipient.
			ShareManager.getInstance().shareText(ShareChannel.WX_FRIENDS, logFilePath, null);
		}
	}

	private void showLogShareDialog() {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
		builder.setTitle("发送APP运行日志");
		builder.setMessage("点击发送按钮，将通过微信发送APP本次启动后的运行日志。为了保证日志有效，请确认已经操作过出现故障的步骤。");
		builder.setCancelText(R.string.cancel);
		builder.setConfirmText("发送");
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		// The dialog can only be closed through its buttons, and only the confirm button triggers
		// the share.
		builder.setConfirmListener((builder1, isPositive) -> {
			builder1.dismiss();
			if (isPositive) {
				shareLatestLog();
			}
		});
		builder.build().show();
	}


	private void showCallDialog() {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
		builder.setTitle(R.string.hotline2);
		builder.setCancelText(R.string.cancel);
		builder.setConfirmText(R.string.call);
		builder.setCancelable(false);
		builder.setConfirmListener((dialog, isPositive) -> {
            dialog.dismiss();
            if (isPositive) {
                try {
                    // Hyphens are removed from the displayed hotline so the tel: URI holds only
                    // the number.
                    String telephone = getString(R.string.hotline2).replace("-", "");
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call. A failure to start it is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		builder.build().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public int getToolbarTitleResId() {
		return 0;
	}
}
