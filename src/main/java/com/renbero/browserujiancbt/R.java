package com.renbero.browserujiancbt;

public final class R {
    
    private R() {}
    
    public static final class color {
        public static int black = 2130968578;
        public static int ic_launcher_background = 2130968581;
        public static int logocbt_background = 2130968582;
        public static int purple_200 = 2130968585;
        public static int purple_500 = 2130968586;
        public static int purple_700 = 2130968587;
        public static int teal_200 = 2130968588;
        public static int teal_700 = 2130968589;
        public static int white = 2130968592;
        private color() {}
    }
    
    public static final class drawable {
        public static int ic_launcher_background = 2131099655;
        public static int ic_launcher_foreground = 2131099656;
        public static int logosmk = 2131099657;
        public static int rpl = 2131099671;
        private drawable() {}
    }
    
    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;
        public static int logocbt = 2131361795;
        public static int logocbt_foreground = 2131361796;
        public static int logocbt_round = 2131361797;
        private mipmap() {}
    }
    
    public static final class xml {
        public static int device_admin = 2131623938;
        public static int device_admin_receiver = 2131623939;
        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;
        private xml() {}
    }
    
    public static final class string {
        public static int app_name = 2131427330;
        public static int loading = 2131427387;
        public static int exit_button = 2131427382;
        public static int back_button = 2131427331;
        public static int forward_button = 2131427384;
        public static int refresh_button = 2131427395;
        public static int error_loading = 2131427381;
        public static int restriction_message = 2131427396;
        public static int admin_receiver_description = 2131427328;
        private string() {}
    }
    
    public static final class style {
        public static int Theme_BrowserUjianCBT = 2131492872;
        public static int Theme_BrowserUjianCBT_NoActionBar = 2131492873;
        private style() {}
    }
}
