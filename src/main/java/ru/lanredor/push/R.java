package ru.lanredor.push;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int zero_push_accent = 0x7f04000f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_stat_zero = 0x7f060017;
  }

  public static final class raw {
    private raw() {}

    public static int levelup = 0x7f0b0001;
    public static int poring_attack = 0x7f0b0002;
    public static int poring_move = 0x7f0b0003;
    public static int se_equip_item_01 = 0x7f0b0004;
    public static int ui_button = 0x7f0b0005;
  }

  public static final class string {
    private string() {}

    public static int gcm_defaultSenderId = 0x7f0c001b;
    public static int google_api_key = 0x7f0c001d;
    public static int google_app_id = 0x7f0c001e;
    public static int google_storage_bucket = 0x7f0c001f;
    public static int project_id = 0x7f0c0020;
  }
}
