package com.lanretix.android.emailprov;

public final class R {
    public static final class bool {
        public static final int FP=0x7f040000;
        public static final int network_api_lv21=0x7f04000b;
        public static final int use_sdk_or_wifi_only=0x7f04000c;
    }
    public static final class color {
        public static final int white=0x7f0500e9;
    }
    public static final class drawable {
        public static final int bg_white=0x7f07005f;
    }
    public static final class id {
        public static final int FinishButton=0x7f080003;
        public static final int Web_contents=0x7f080007;
        public static final int progressBar2=0x7f0800f0;
        public static final int provll=0x7f0800f3;
    }
    public static final class layout {
        public static final int main=0x7f0b0039;
        public static final int not_insert_uim=0x7f0b004b;
        public static final int uim_state_error=0x7f0b0064;
    }
    public static final class raw {
        public static final int airplaneexception=0x7f0c0000;
        public static final int connectexception=0x7f0c0001;
        public static final int datasaverexception=0x7f0c0002;
        public static final int during_provi=0x7f0c0003;
        public static final int exception=0x7f0c0004;
        public static final int ez_unjoined_exception=0x7f0c0005;
        public static final int httpexception=0x7f0c0007;
        public static final int moinfo=0x7f0c0008;
        public static final int multiplestartexception=0x7f0c0009;
        public static final int notuimexception=0x7f0c000a;
        public static final int othersetting=0x7f0c000b;
        public static final int outofconnection=0x7f0c000c;
        public static final int p0moope=0x7f0c000d;
        public static final int pleasewaiting=0x7f0c000e;
        public static final int roamingexception=0x7f0c000f;
        public static final int server_exception=0x7f0c0010;
        public static final int start_provi=0x7f0c0011;
        public static final int station_congestion=0x7f0c0012;
        public static final int station_plan_stop=0x7f0c0013;
        public static final int tmpl_synchdr=0x7f0c0014;
        public static final int wifienabledexception=0x7f0c0015;
    }
    public static final class string {
        public static final int Res_ID_MailProvi_Label=0x7f0d0000;
        public static final int Res_ID_MailProvi_Loading=0x7f0d0001;
        public static final int Res_ID_MailProvi_Name=0x7f0d0002;
        public static final int Res_ID_MailProvi_NoInsert_Uim_Body=0x7f0d0003;
        public static final int Res_ID_MailProvi_Uim_Error_Button=0x7f0d0004;
        public static final int Res_ID_MailProvi_Uim_State_Error_Body=0x7f0d0005;
        public static final int user_agent=0x7f0d007b;
    }
    public static final class style {
        public static final int app_theme=0x7f0e021b;
    }
}
