/*
 * Gathers integer constants under nested classes named like Android resource types, so other code
 * can refer to them through TetrisR instead of the generated R class. The top-level int constants
 * and the two styleable arrays read their values from R, so they follow it when R is regenerated.
 * Every other field in the nested classes is an integer literal or, in one case, the default zero,
 * and does not change with R. Fields declared static final with a literal are inlined into callers
 * at compile time, while the non-final ones are read at run time and can be reassigned.
 */
package com.ea.game.tetrisblitzapp;

import com.ea.tetrisblitz_na.R;

/**
 * Holds only static members and nested classes, so every value here is reached through the class
 * name and no instance is needed.
 */
public class TetrisR {
	
	// AdMob test flag
	public static final boolean admob_test = false;

	// 3rd party resource ids
	public static final int blackbackground = R.drawable.blackbackground;
	/**
	 * Each of these reads the matching R field, so it compiles only while R declares that name,
	 * and its value tracks R after regeneration.
	 */
	public static final int interstitial = R.layout.interstitial;
	public static final int interstitialText1 = R.id.interstitialText1;
	public static final int interstitialAdBackground = R.id.interstitialAdBackground;
	public static final int interstitialAdView = R.id.interstitialAdView;
	public static final int smallinterstitial = R.layout.smallinterstitial;
	
	// tetris push notification icon
	public static final int pn_icon = R.drawable.pn_icon;
	/**
	 * The top-level pn_icon reads R.drawable.pn_icon, whereas drawable.pn_icon further down is a
	 * fixed literal, so the two can hold different values once R changes.
	 */
	public static final int icon_pushnotification_custom = R.drawable.icon_pushnotification_custom;
	
	/** Attribute arrays and offsets used by the PlayHaven views. */
    public static final class styleable {
    	/**
    	 * Reads the attribute array from R; the Badge offsets below index into it, badgeTextColor
    	 * at 0 and placementTag at 1, so both lookups need the array to hold at least two entries.
    	 */
    	public static int[] com_playhaven_android_view_Badge = R.styleable.com_playhaven_android_view_Badge;
        /**
         * Not final, so any assignment elsewhere in the program changes the offset that later
         * readers use.
         */
        public static int com_playhaven_android_view_Badge_badgeTextColor = 0;
        public static int com_playhaven_android_view_Badge_placementTag = 1;
        /** Offset of the cuDisplayOptions attribute in the {@link #com_playhaven_android_view_PlayHavenView} array. */
        public static int com_playhaven_android_view_PlayHavenView_cuDisplayOptions;
        /**
         * cuDisplayOptions above has no initializer and so defaults to 0; with placementTag at 1,
         * the PlayHavenView array is read at index 0 for display options and index 1 for the tag.
         */
        public static int[] com_playhaven_android_view_PlayHavenView = R.styleable.com_playhaven_android_view_PlayHavenView;
        
         /** Offset of the placementTag attribute in the {@link #com_playhaven_android_view_PlayHavenView} array. */
          public static int com_playhaven_android_view_PlayHavenView_placementTag = 1;
    }
    
    /**
     * Unlike the top-level fields, these style values are fixed literals; the final ones are
     * copied into callers at compile time, while PlayerTheme, RootTheme and the fields after them
     * are read at run time.
     */
    public static final class style {  
    	public static final int ButtonBackground = 2131493032;
        
        public static final int NotificationText = 2131493037;
    
        public static final int NotificationTextShadow = 2131493039;

        public static final int NotificationTitle = 2131493040;

        /**
         * Without final, a change to this literal reaches callers without recompiling them, but so
         * does any run-time assignment to it.
         */
        public static int PlayerTheme = 2131493055;

        public static int RootTheme = 2131493056;
        
        public static int DemoButton = 2131493036;
        
        /**
         * These three are not final, so an assignment anywhere in the program changes what later
         * readers see.
         */
        public static int com_playhaven_android_view_LoadingAnimation_indicator = 2131493246;
        public static int com_playhaven_android_view_LoadingAnimation_layout = 2131493247;
         public static int tooltip_bubble_text = 2131493248;
    }
    
    /**
     * The string fields fall into two groups: the final ones first, inlined into callers when they
     * compile, and from overflow onward non-final ones read at run time.
     */
    public static final class string {
		         public static final int app_name = 2131427361;
        public static final int buy_button = 2131427362;
        public static final int quit_button = 2131427466;
        public static final int retry_button = 2131427467;
        /**
         * time_remaining here is a different field from id.time_remaining, which holds another
         * literal; each nested class is its own namespace, so the shared name does not tie them
         * together.
         */
        public static final int kilobytes_per_second=2131427425;
        public static final int state_idle=2131427486;
        /**
         * The state_ fields are not in numeric order; each keeps its own literal, so reordering
         * these lines changes nothing, while editing a value changes what every reader receives.
         */
        public static final int state_connecting = 2131427478;
        public static final int state_fetching_url=2131427485;
        public static final int state_downloading=2131427479;
        public static final int state_paused_wifi_disabled=2131427492;
        public static final int state_paused_sdcard_unavailable=2131427491;
        public static final int state_paused_wifi_unavailable=2131427493;
        public static final int state_paused_roaming=2131427490;
        public static final int state_failed=2131427480;
        public static final int state_paused_network_unavailable=2131427489;
        public static final int state_paused_network_setup_failure=2131427488;
        public static final int state_paused_by_request=2131427487;
        public static final int state_failed_unlicensed=2131427484;
        public static final int state_failed_cancelled=2131427481;
        public static final int state_failed_sdcard_full=2131427483;
        public static final int state_failed_fetching_url=2131427482;
        public static final int state_completed=2131427477;
        /**
         * The text_button_ and text_paused_ fields are final literals like the state group, so
         * callers compiled against old values keep those values until recompiled.
         */
        public static final int text_button_resume_cellular=2131427500;
        public static final int text_button_cancel_verify=2131427497;
        public static final int text_paused_cellular=2131427502;
        public static final int text_button_pause=2131427498;
        public static final int text_button_cancel=2131427496;
        public static final int text_button_wifi_settings=2131427501;
        public static final int text_button_resume=2131427499;
        public static final int text_paused_cellular_2=2131427503;
        public static final int text_verifying_download=2131427506;
        public static final int time_remaining=2131427507;
        public static final int time_remaining_notification=2131427508;
        public static final int unlicensed_dialog_body=2131427509;
        public static final int unlicensed_dialog_retry_body=2131427510;
        public static final int unlicensed_dialog_title=2131427511;
        public static final int notification_download_complete=2131427431;
        public static final int notification_download_failed=2131427432;
        public static final int state_unknown=2131427494;
        public static final int text_validation_failed=2131427505;
        public static final int text_validation_complete=2131427504;
        public static final int not_enough_space_dialog_title = 2131427430;
        public static final int error_dialog_title = 2131427422;
        
		   /**
		    * From here on the fields drop final, so their values are read at run time rather than
		    * copied into callers.
		    */
		   public static int overflow = 2131427433;
		   public static int playhaven_public_api_server = 2131427450;
		   public static int playhaven_request_content = 2131427451;
		  public static int playhaven_request_event = 2131427452;
		  public static int playhaven_request_iap_tracking = 2131427453;
		  public static int playhaven_request_install = 2131427454;
		  public static int playhaven_request_open_v3 = 2131427455;
		public static int playhaven_request_open_v4 = 2131427456;
		
		 public static int playhaven_request_push = 2131427457;
		public static int playhaven_request_subcontent = 2131427458;
		
		public static int select_an_action = 2131427476;
		
	}
	/**
	 * main, custom_screen and status_bar_ongoing_event_progress_bar are final and inlined; the
	 * playhaven and layer layouts after them are non-final and read at run time.
	 */
	public static final class layout { 
		public static final int main=2131296289;
        
        public static final int custom_screen = 2131296287;
        
        public static final int status_bar_ongoing_event_progress_bar = 2131296315;
		/**
		 * The playhaven layouts are plain literals here, not the R.layout values that the
		 * interstitial fields above read.
		 */
		public static int playhaven_activity = 2131296306;
        
        public static int playhaven_dialog = 2131296307;
        
        public static int playhaven_exit= 2131296308;
        
        public static int playhaven_loadinganim = 2131296309;
        
        public static int playhaven_overlay = 2131296310;
        public static int playback_control_layer = 2131296305;
        
		   public static int subtitle_layer = 2131296316;
		  public static int video_surface_layer = 2131296319;
		  
    }
    
    /**
     * pn_icon at the end of this class is a fixed literal, independent of R.drawable.pn_icon,
     * which the top-level pn_icon and the notification builders read.
     */
    public static final class drawable {
		public static int gmf_icon = 2131099783;
		public static int ic_action_full_screen = 2131099786;
		public static int ic_action_overflow = 2131099787;
		public static int ic_action_pause = 2131099788;
		public static int ic_action_pause_large = 2131099789;
		public static int ic_action_play = 2131099790;
		public static int ic_action_play_large = 2131099791;
		public static int ic_action_return_from_full_screen = 2131099792;
		public static int ic_launcher = 2131099793;
		/**
		 * The notify_btn and panel fields are the only final ones in this class, so only they are
		 * inlined into callers.
		 */
		public static final int notify_btn_blue=2131099822;
        public static final int notify_btn_green=2131099823;
        public static final int notify_btn_orange=2131099824;
        public static final int notify_panel_notification_icon_bg=2131099825;
		
         public static int playhaven_overlay = 2131099828;
        
        public static int playhaven_badge = 2131099827;

        public static int playhaven = 2131099826;
        
		         public static int splash_screen = 2131099830;
		         public static int splash_screen_tab = 2131099831;
		         /** pn_icon Tetris notification icon */	
		         public static final int pn_icon=2131099829;
    } 
    
    /**
     * The final fields first, then from animation onward non-final ones; id.title and
     * id.time_remaining are separate from the string fields of similar names.
     */
    public static final class id { 
    	public static final int downloaderDashboard = 2131165262;
        public static final int progressAsFraction = 2131165324;
        public static final int progressAsPercentage = 2131165325;
        public static final int progressAverageSpeed = 2131165326;
        public static final int progressTimeRemaining = 2131165328;
        public static final int progressBar = 2131165327;
        public static final int description=2131165259;
        public static final int statusText = 2131165365;
        public static final int main_content = 2131165295;
        public static final int appIcon = 2131165217;
        public static final int time_remaining = 2131165382;
        public static final int title = 2131165383;
        public static final int buttonRow = 2131165230;
        public static final int cancelButton = 2131165231;
        public static final int pauseButton = 2131165320;
        public static final int progress_bar = 2131165329;
        public static final int progress_bar_frame=2131165330;
        public static final int progress_text=2131165333;
        public static final int approveCellular = 2131165218;
        public static final int resumeOverCellular = 2131165335;
        public static final int wifiSettingsButton = 2131165395;
        public static final int textPausedParagraph1 = 2131165375;
        public static final int textPausedParagraph2 = 2131165376;
        public static final int fullscreen_custom_content = 2131165272;
        
         /**
          * From animation onward the id fields are non-final, so their values are read at run time
          * and can be reassigned.
          */
         public static int animation = 2131165216;
         	  public static int auto = 2131165220;
        public static int actions_container = 2131165209;
        public static int bottom_chrome = 2131165225;
        public static int com_playhaven_android_view_LoadingAnimation = 2131165250;
        public static int com_playhaven_android_view_Overlay = 2131165251;
        public static int com_playhaven_android_view_Exit = 2131165248;
        public static int com_playhaven_android_view_Exit_button = 2131165249;
        public static int fullscreen = 2131165271;
        public static int large = 2131165287;
        public static int logo_image = 2131165294;
        public static int mediacontroller_progress = 2131165297;
        public static int middle_section = 2131165300;
        public static int none = 2131165309;
        public static int normal = 2131165310;
        public static int overlay = 2131165316;
        public static int pause = 2131165319;
        public static int playhaven_activity_view = 2131165321;
        public static int playhaven_dialog_view = 2131165322;
        public static int playhaven_windowed_view_size_tag = 2131165323;
        public static int small = 2131165358;
        public static int subtitles = 2131165369;
        public static int surface_view = 2131165370;
        public static int time_current = 2131165380;
        public static int time_duration = 2131165381;
        public static int top_chrome = 2131165388;
        public static int video_title = 2131165393;
    	} 
    
    /**
     * Declares no fields, so any reference to a TetrisR.dimen member fails to compile.
     */
    public static final class dimen { 
    	} 
    
    /**
     * Holds one non-final literal, read at run time.
     */
    public static final class color { 
    	public static int transparent_black_hex_8 = 2130968698;
    	} 
	
    /**
     * These hold large literals, unlike the styleable offsets with the same suffixes, which are
     * the small indexes 0 and 1.
     */
    public static final class attr { 
	
  /** Text color of the badge when it's displayed */
  public static int badgeTextColor = 2130837561;
	/** Unlocalized display options overrides. */
	public static int cuDisplayOptions = 2130837627;
		
	/** Placement tag that is associated with this deployment */
              public static int placementTag = 2130837708;
  }
    
    }
