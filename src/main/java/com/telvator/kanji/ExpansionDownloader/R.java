package com.telvator.kanji.ExpansionDownloader;

public final class R {
	public static final class style {
		/**
		 * Default Notification view styles (if there is no notification icon)
		 */
		public static final int ButtonBackground = 2131230915;
		public static final int NotificationText = 2131230860;
		public static final int NotificationTextSecondary = 2131230746;
		public static final int NotificationTextShadow = 2131230932;
		public static final int NotificationTitle = 2131230861;
	}

	public static final class string {
		/**
		 * The application's formal title.
		 */
		public static final int app_name = 2131099704;
		public static final int kilobytes_per_second = 2131099758;
		/**
		 * Strings to put in the notification based on current download state.
		 */
		public static final int notification_download_complete = 2131099764;
		public static final int notification_download_failed = 2131099765;
		public static final int state_completed = 2131099767;
		public static final int state_connecting = 2131099768;

		public static final int state_downloading = 2131099769;
		public static final int state_failed = 2131099770;
		public static final int state_failed_cancelled = 2131099771;
		public static final int state_failed_fetching_url = 2131099772;
		public static final int state_failed_sdcard_full = 2131099773;
		public static final int state_failed_unlicensed = 2131099774;
		public static final int state_fetching_url = 2131099775;
		public static final int state_idle = 2131099776;
		public static final int state_paused_by_request = 2131099777;
		public static final int state_paused_network_setup_failure = 2131099778;
		public static final int state_paused_network_unavailable = 2131099779;
		public static final int state_paused_roaming = 2131099780;
		public static final int state_paused_sdcard_unavailable = 2131099781;
		public static final int state_paused_wifi_disabled = 2131099782;
		public static final int state_paused_wifi_unavailable = 2131099783;
		public static final int state_unknown = 2131099784;
		/**
		 * Strings used in the progress UI.
		 */
		public static final int text_button_cancel = 2131099786;

		public static final int text_button_cancel_verify = 2131099787;
		public static final int text_button_pause = 2131099788;
		public static final int text_button_resume = 2131099789;
		public static final int text_button_resume_cellular = 2131099790;
		public static final int text_button_wifi_settings = 2131099791;
		public static final int text_paused_cellular = 2131099792;
		public static final int text_paused_cellular_2 = 2131099793;
		public static final int text_validation_complete = 2131099794;
		public static final int text_validation_failed = 2131099795;
		public static final int text_verifying_download = 2131099796;
		public static final int time_remaining = 2131099797;
		/**
		 * Format string for notification text
		 */
		public static final int time_remaining_notification = 2131099798;
	}

	public static final class layout {
		public static final int downloader = 2130903070;

		public static final int status_bar_ongoing_event_progress_bar = 2130903093;
	}

	public static final class id {
		public static final int appIcon = 2131493040;
		public static final int approveCellular = 2131492989;
		public static final int buttonRow = 2131492992;
		public static final int cancelButton = 2131492988;
		public static final int description = 2131493045;
		public static final int downloaderDashboard = 2131492981;
		public static final int pauseButton = 2131492987;
		public static final int progressAsFraction = 2131492982;
		public static final int progressAsPercentage = 2131492983;
		public static final int progressAverageSpeed = 2131492985;
		public static final int progressBar = 2131492984;
		public static final int progressTimeRemaining = 2131492986;
		public static final int resumeOverCellular = 2131492993;
		public static final int statusText = 2131492980;
		public static final int textPausedParagraph1 = 2131492990;
		public static final int textPausedParagraph2 = 2131492991;
		public static final int time_remaining = 2131493042;
		/**
		 * Included layouts For notifications view
		 */
		public static final int notificationLayout = 2131493039;

		public static final int progress_bar = 2131493044;

		public static final int progress_bar_frame = 2131493043;
		public static final int progress_text = 2131493041;
		public static final int title = 2131492933;
		public static final int wifiSettingsButton = 2131492994;
	}

	public static final class drawable {
		/**
		 * General notification icons
		 */
		public static final int notify_panel_notification_icon_bg = 2130837650;
	}
}
