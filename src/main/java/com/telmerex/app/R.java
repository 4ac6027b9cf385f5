package com.telmerex.app;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int appWidgetInnerRadius = 0x7f03002b;

    public static int appWidgetPadding = 0x7f03002c;

    public static int appWidgetRadius = 0x7f03002d;
  }

  public static final class color {
    private color() {}

    public static int background_1 = 0x7f05001d;

    public static int background_1b = 0x7f05001e;

    public static int background_3 = 0x7f05001f;

    public static int black = 0x7f050024;

    public static int flowsavvy_blue = 0x7f050047;

    public static int text_1 = 0x7f05006e;

    public static int text_2 = 0x7f05006f;

    public static int text_3 = 0x7f050070;

    public static int white = 0x7f050073;
  }

  public static final class drawable {
    private drawable() {}

    public static int appwidget_preview = 0x7f07004f;

    public static int body_background = 0x7f070050;

    public static int corner = 0x7f07006e;

    public static int header_background = 0x7f070071;

    public static int ic_notification = 0x7f070078;

    public static int plus_32 = 0x7f070087;

    public static int splash = 0x7f070088;
  }

  public static final class id {
    private id() {}

    public static int button_cancel = 0x7f08004b;

    public static int button_support = 0x7f08004c;

    public static int button_troubleshoot = 0x7f08004d;

    public static int calendarColor = 0x7f08004e;

    public static int container = 0x7f080058;

    public static int date = 0x7f08005e;

    public static int empty_view = 0x7f080065;

    public static int event_list = 0x7f080067;

    public static int header = 0x7f080070;

    public static int number = 0x7f08008a;

    public static int numberedListContainer = 0x7f08008b;

    public static int offline_banner = 0x7f08008d;

    public static int plus_button = 0x7f080090;

    public static int scheduleItemInfo = 0x7f080098;

    public static int schedule_item = 0x7f080099;

    public static int text = 0x7f0800c6;

    public static int timeString = 0x7f0800cc;

    public static int title = 0x7f0800cd;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;

    public static int app_load_timeout_dialog = 0x7f0b001d;

    public static int date_divider = 0x7f0b0022;

    public static int flow_savvy_widget = 0x7f0b0023;

    public static int numbered_text_view = 0x7f0b002e;

    public static int schedule_item = 0x7f0b002f;

    public static int troubleshooting_steps_dialog = 0x7f0b0035;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_background = 0x7f0c0001;

    public static int ic_launcher_foreground = 0x7f0c0002;

    public static int ic_launcher_round = 0x7f0c0003;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0e001c;

    public static int app_widget_description = 0x7f0e001d;

    public static int default_web_client_id = 0x7f0e0038;

    public static int empty_view_default_text = 0x7f0e0039;

    public static int flowsavvy_taking_long = 0x7f0e003e;

    public static int gcm_defaultSenderId = 0x7f0e003f;

    public static int google_api_key = 0x7f0e0040;

    public static int google_app_id = 0x7f0e0041;

    public static int google_crash_reporting_api_key = 0x7f0e0042;

    public static int google_storage_bucket = 0x7f0e0043;

    public static int header_text_default = 0x7f0e0044;

    public static int offline = 0x7f0e0047;

    public static int plus_button = 0x7f0e0048;

    public static int project_id = 0x7f0e0049;

    public static int title_activity_main = 0x7f0e004d;

    public static int troubleshooting_steps = 0x7f0e004e;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f0f0005;

    public static int AppTheme_AppWidgetContainerParent = 0x7f0f0006;

    public static int AppTheme_NoActionBar = 0x7f0f0007;

    public static int AppTheme_SplashScreenTheme = 0x7f0f0008;

    public static int DialogActivity = 0x7f0f00ac;

    public static int MyappWidget = 0x7f0f00ad;
  }

  public static final class styleable {
    private styleable() {}

    /**
     * Attributes for using this widget.
     */
    public static int AppWidgetAttrs_appWidgetInnerRadius = 0;

    public static int AppWidgetAttrs_appWidgetPadding = 1;

    public static int AppWidgetAttrs_appWidgetRadius = 2;

    public static int[] AppWidgetAttrs = {
      0x7f03002b, 0x7f03002c, 0x7f03002d
    };
  }

  public static final class xml {
    private xml() {}

    public static int config = 0x7f110001;

    public static int file_paths = 0x7f110002;

    public static int flow_savvy_widget_info = 0x7f110003;
  }
}
