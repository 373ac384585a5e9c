package com.draveno.ipn;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background=0x7f060064;

    private color() {}
  }

  public static final class drawable {
    public static int ic_black512=0x7f080077;

    public static int ic_launcher=0x7f080080;

    public static int ic_launcher_background=0x7f080081;

    public static int ic_launcher_foreground=0x7f080082;

    public static int ic_notification=0x7f080087;

    public static int ic_tile=0x7f080088;

    public static int icblack_192=0x7f080089;

    public static int launch_background=0x7f08008e;

    public static int video_call=0x7f0800c8;

    public static int video_call_square=0x7f0800c9;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_banner=0x7f0d0000;

    public static int ic_launcher=0x7f0d0001;

    public static int ic_launcher_round=0x7f0d0002;

    private mipmap() {}
  }

  public static final class raw {
    public static int always_with_me=0x7f0f0000;

    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f10004c;

    public static int permission_taildrop_dir=0x7f100224;

    public static int permission_write_external_storage_needed=0x7f100226;

    public static int share=0x7f100277;

    public static int taildrop_dir=0x7f10029e;

    public static int taildrop_dir_access=0x7f10029f;

    public static int taildrop_directory_picker_body=0x7f1002a0;

    public static int taildrop_directory_picker_button=0x7f1002a1;

    public static int taildrop_directory_picker_info=0x7f1002a2;

    public static int taildrop_directory_picker_title=0x7f1002a3;

    public static int taildrop_share_failed=0x7f1002a4;

    public static int taildrop_share_failed_title=0x7f1002a5;

    public static int tile_name=0x7f1002b2;

    private string() {}
  }

  public static final class style {
    public static int LaunchTheme=0x7f1100f4;

    public static int NormalTheme=0x7f1100ff;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config=0x7f130007;

    public static int update_file_paths=0x7f13000d;

    private xml() {}
  }
}
