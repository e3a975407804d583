package com.valberia.recibosign;

public final class R {
  private R() {}

  public static final class color {
    public static int rs_background = 0x7f0503a4;
    public static int rs_border = 0x7f0503a5;
    public static int rs_on_primary = 0x7f0503a6;
    public static int rs_primary = 0x7f0503a7;
    public static int rs_primary_pressed = 0x7f0503a8;
    public static int rs_surface = 0x7f0503a9;
    public static int rs_surface_alt = 0x7f0503aa;
    public static int rs_text_primary = 0x7f0503ab;
    public static int rs_text_secondary = 0x7f0503ac;

    private color() {}
  }

  public static final class drawable {
    public static int rs_list_item = 0x7f0700e4;
    public static int rs_panel = 0x7f0700e5;

    private drawable() {}
  }

  public static final class id {
    public static int backProvidersButton = 0x7f08005b;
    public static int backReceiptsButton = 0x7f08005c;
    public static int backToLoginButton = 0x7f08005d;
    public static int createReceiptButton = 0x7f08008a;
    public static int emailInput = 0x7f0800b4;
    public static int homePanel = 0x7f0800de;
    public static int loginButton = 0x7f0800fb;
    public static int loginPanel = 0x7f0800fc;
    public static int logoutButton = 0x7f0800fd;
    public static int mfaButton = 0x7f080119;
    public static int mfaInput = 0x7f08011a;
    public static int mfaPanel = 0x7f08011b;
    public static int openProvidersButton = 0x7f080153;
    public static int openReceiptsButton = 0x7f080154;
    public static int passwordInput = 0x7f08016f;
    public static int progress = 0x7f080179;
    public static int providerEmail = 0x7f08017c;
    public static int providerList = 0x7f08017d;
    public static int providerName = 0x7f08017e;
    public static int providerPhone = 0x7f08017f;
    public static int providerTax = 0x7f080180;
    public static int providersPanel = 0x7f080181;
    public static int receiptAmount = 0x7f080184;
    public static int receiptDate = 0x7f080185;
    public static int receiptDescription = 0x7f080186;
    public static int receiptList = 0x7f080187;
    public static int receiptPayment = 0x7f080188;
    public static int receiptProvider = 0x7f080189;
    public static int receiptService = 0x7f08018a;
    public static int receiptsPanel = 0x7f08018b;
    public static int refreshProvidersButton = 0x7f08018d;
    public static int refreshReceiptsButton = 0x7f08018e;
    public static int saveProviderButton = 0x7f080198;
    public static int sessionInfoText = 0x7f0801b0;
    public static int statusText = 0x7f0801d3;
    public static int welcomeText = 0x7f08021c;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_ReciboSign = 0x7f0f02b8;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f110000;

    private xml() {}
  }
}
