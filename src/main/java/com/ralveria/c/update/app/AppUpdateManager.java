/*
 * Connects an UpdateManager singleton to the app's dialogs. The constructor registers the event
 * listener and the progress callback. A check event reporting a new version shows a two-button
 * dialog whose confirm button posts startDownload. Progress reaches the dialog through onProgress,
 * and a successful download event triggers installApk. Dialog changes go through AppRegistry's
 * handler, and dismissing either dialog finishes the activity when the update is forced, otherwise
 * it records a remind choice with the updater.
 */
package com.ralveria.c.update.app;

import android.content.Context;

import com.ralveria.core.common.AppRegistry;
import com.ralveria.c.update.UpdateEvent;
import com.ralveria.c.update.UpdateEventListener;
import com.ralveria.c.update.UpdateEventType;
import com.ralveria.c.update.UpdateEventType.UpdateEventCode;
import com.ralveria.sdk.update.app.core.RemindType;
import com.ralveria.sdk.update.app.core.UpdateInfo;
import com.ralveria.sdk.update.app.core.UpdateManager;
import com.ralveria.util.LogUtils;
import com.ralveria.widget.dialog.listener.DialogListener;

public class AppUpdateManager {
	
	private UpdateManager updater;
	private String tag = "xlh*AppUpdate";

	/**
	 * For a forced update the second button is labelled to quit, so it finishes the activity;
	 * otherwise the second button sends the ignore choice and cancel sends remind-later.
	 */
	private DialogListener updateDialogListener = new DialogListener() {

		@Override
		public void onConfirm() {
			AppRegistry.getHandler().post(startDownloadTask);
		}

		@Override
		public void onSecond(){
			LogUtils.info(tag, "cancle force=" + updater.isForceUpdate());
			if ( updater.isForceUpdate() ) {
				AppRegistry.getActivity().finish();
			} else {
				sendRemindChoice(RemindType.TYPE_REMIND_IGNORE);
			}
		}

		@Override
		public void onCancel() {
			if ( updater.isForceUpdate() ) {
				AppRegistry.getActivity().finish();
			} else {
				sendRemindChoice(RemindType.TYPE_REMIND_LATER);
			}
		}
	};
	/**
	 * The progress dialog has no confirm action; its dismiss rules match the update dialog's.
	 */
	private DialogListener downloadDialogListener = new DialogListener() {
		@Override
		public void onConfirm() {}

		@Override
		public void onSecond() {
			LogUtils.info(tag, "cancle force=" + updater.isForceUpdate());
			if ( updater.isForceUpdate() ) {
				AppRegistry.getActivity().finish();
			} else {
				sendRemindChoice(RemindType.TYPE_REMIND_IGNORE);
			}
		}

		@Override
		public void onCancel() {
			if ( updater.isForceUpdate() ) {
				AppRegistry.getActivity().finish();
			} else {
				sendRemindChoice(RemindType.TYPE_REMIND_LATER);
			}
		}

	};
	private Runnable startDownloadTask = new Runnable() {

		@Override
		public void run() {
			startDownload();
		}

	};
	private Runnable checkTask = new Runnable() {

		@Override
		public void run() {
			handleStatus();
		}

	};
	private Runnable progressTask = new Runnable() {

		@Override
		public void run() {
			updateProgress();
		}

	};
	/**
	 * The casts assume the updater passes UpdateEventCode values; any other UpdateEventType
	 * implementation would throw ClassCastException. Event_Net falls through both checks and is
	 * ignored.
	 */
	private UpdateEventListener eventCallback = new UpdateEventListener() {

		@Override
		public void onUpdateEvent(UpdateEvent event,
				UpdateEventType eventType,String msg) {
			LogUtils.info(tag, "mEventCallback event=" + event.getCode() + "/eventType=" + eventType.getCode());
			if ( event == UpdateEvent.Event_Ott_Download ) {
				handleDownloadEvent((UpdateEventCode) eventType);
				return;
			}
			if ( event == UpdateEvent.Event_Ott_Check) {
				handleCheckEvent((UpdateEventCode) eventType);
				return;
			}
		}

	};
	private AppUpdateCallback downloadCallback = new AppUpdateCallback() {

		@Override
		public void onNeedDownload() {
			showDownloadDialog();
		}

		@Override
		public void onProgress(final int progress) {
			// Posted so the dialog is updated on the handler's thread rather than on the caller's.
			AppRegistry.getHandler().post(new Runnable() {
				@Override
				public void run() {
					AppRegistry.getDialogHelper().updateProgress(progress);
				}
			});
		}

		@Override
		public void onDownloadEnd(boolean result) {
			// Success shows nothing here; installation is driven only by the download event in
			// handleDownloadEvent.
			if ( !result ) {
				AppRegistry.getHandler().post(new Runnable() {
					@Override
					public void run() {
						AppRegistry.getDialogHelper().showDownloadError();
					}
				});
			}
			LogUtils.info(tag, "onDownloadEnd success=" + result);
		}

	};

	public AppUpdateManager(Context context) {
		updater = UpdateManager.getInstance(context);
		updater.setEventListener(eventCallback);
		updater.setProgressListener(downloadCallback);
	}


	private void sendRemindChoice(RemindType type) {
		updater.handleRemindChoice(type);
	}
	/**
	 * Both success codes install; DOWNLOADED_SUCCESS_NO_MORE_REMIND and all failure codes are
	 * ignored.
	 */
	private void handleDownloadEvent(UpdateEventCode eventType) {
		LogUtils.info(tag, "performOttUpdate type=" + eventType.getCode());
		switch ( eventType ) {
		case DOWNLOADED_SUCCESS_NORMAL:
			install();
			break;

		case DOWNLOADED_SUCCESS_FORCE_INSDTALL:
			install();
			break;
		default:
		}
	}

	private void handleCheckEvent(UpdateEventCode eventType) {
		LogUtils.info(tag, "performOttCheck type="+eventType);
		switch(eventType) {
		// Only the two new-version codes open the dialog; the force flag decides the second
		// button's label and behaviour.
		case CHECK_HAS_NEW_FORCE:
			showUpdateDialog(true);
			break;
		case CHECK_HAS_NEW_NORMAL:
			showUpdateDialog(false);
			break;
		default:
			break;
		}
	}
	
	public void handleStatus() {
	    switch(updater.getCheckResult()) {
	    	default:
	    }
	}

    /**
     * A null info is ignored rather than passed to the updater.
     */
    public void applyUpdateInfo(UpdateInfo info) {
        if (info != null) {
        	updater.applyUpdateInfo(info);
        }
    }

	/**
	 * Does nothing when no activity is registered. Version and note are read again inside the
	 * runnable, so the dialog shows the updater's values when it runs, not when it was requested.
	 */
	public void showUpdateDialog(final boolean force) {
		if ( AppRegistry.getActivity() != null ) {
			LogUtils.info(tag, "showUpdateDialog version="
									+ getVersion() + "/updateNote=" + getUpdateNote());
			AppRegistry.getHandler().post(new Runnable() {
				@Override
				public void run() {
					final String version = getVersion();
					final String updateNote = getUpdateNote();
					// The dialog helper is shared with the download dialog, so context, callback
					// and list click are set again before each show.
					AppRegistry.getDialogHelper().setContext(AppRegistry.getActivity());
					AppRegistry.getDialogHelper().setDialogCallBack(updateDialogListener);
					AppRegistry.getDialogHelper().setDialogListClick(null);
					// Forced updates label the second button exit game, normal ones don't remind
					// again; the first button reads upgrade now.
					final String cancelText = force ? "退出游戏" : "不再提醒";
					AppRegistry.getDialogHelper().showDialogTwoButtonContent(version, updateNote, "立即升级", cancelText);
				}
			});
		}
	}

	public void startDownload() {
		updater.startDownload();
	}

	public void updateProgress() {
		LogUtils.info(tag, "progress getProgress=" + getProgress());
		AppRegistry.getDialogHelper().updateProgress(getProgress());
	}

	public void install() {
		LogUtils.info(tag, "install");
		updater.installApk();
	}

	public int getProgress() {
		return updater.getProgress();
	}

	public String getVersion() {
		return updater.getVersionName();
	}

	public String getUpdateNote() {
		return updater.getDescription();
	}

	/**
	 * Swaps in downloadDialogListener and opens a progress dialog at 0, titled as an upgrade
	 * prompt with an empty message; later onProgress calls move the bar.
	 */
	public void showDownloadDialog() {
		LogUtils.info(tag, "showDowloadDialog version=" + getVersion());
		if ( AppRegistry.getActivity() != null ) {
			AppRegistry.getHandler().post(new Runnable() {
				@Override
				public void run() {
					AppRegistry.getDialogHelper().setDialogCallBack(downloadDialogListener);
					AppRegistry.getDialogHelper().setDialogListClick(null);
					AppRegistry.getDialogHelper().showProgress("升级提示", "", 0);
				}
			});
		}
	}

}
