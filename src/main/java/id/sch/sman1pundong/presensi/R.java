package id.sch.sman1pundong.presensi;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int emblem_sekolah = 2131099742;

    public static int ic_launcher_background = 2131099749;

    public static int ic_launcher_foreground_img = 2131099750;

    public static int logo_sekolah = 2131099751;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131427328;

    public static int ic_launcher_round = 2131427329;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131492892;
  }

  public static final class style {
    private style() {}

    public static int Theme_PresensiSMAN1Pundong = 2131558670;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131689472;

    public static int data_extraction_rules = 2131689473;
  }
}
