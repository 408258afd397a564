package com.dornelin.detectometre;

public final class R {
    public static final class xml {
        public static final int prefs_general=0x7f040000;
        public static final int prefs_geoloc=0x7f040001;
        public static final int prefs_headers=0x7f040002;
        public static final int prefs_network=0x7f040003;
        public static final int prefs_sensor=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int config_label_comm=0x7f050005;
        public static final int config_label_gen=0x7f050009;
        public static final int config_label_geoloc=0x7f050007;
        public static final int config_label_sensor=0x7f050003;
        public static final int config_summ_comm=0x7f050006;
        public static final int config_summ_gen=0x7f05000a;
        public static final int config_summ_geoloc=0x7f050008;
        public static final int config_summ_sensor=0x7f050004;
        public static final int dialog_title_code_detecto=0x7f05001f;
        public static final int dialog_title_id_detecto=0x7f05001c;
        public static final int dialog_title_list_sensor=0x7f050013;
        public static final int dialog_title_query_send_data=0x7f050019;
        public static final int dialog_title_unit=0x7f050024;
        public static final int dialog_title_use_static=0x7f050041;
        public static final int dialog_title_website=0x7f050016;
        public static final int err_detecto_conn=0x7f050028;
        public static final int err_detecto_disconn=0x7f050029;
        public static final int err_detecto_unavailable=0x7f05002b;
        public static final int err_empty_sensor_list=0x7f05002a;
        public static final int err_need_bt_conn=0x7f050026;
        public static final int err_no_device_name=0x7f050027;
        public static final int err_sensor_not_set=0x7f05002d;
        public static final int err_unable_set_sensor=0x7f05002c;
        public static final int geoloc=0x7f050035;
        public static final int geoloc_config=0x7f050036;
        public static final int label_config=0x7f050001;
        public static final int label_visu=0x7f050002;
        public static final int msg_connection_lost=0x7f050034;
        public static final int msg_detecto_conn=0x7f050032;
        public static final int msg_find_device=0x7f050031;
        public static final int msg_sensor_deactivated=0x7f05002e;
        public static final int msg_start_discovery=0x7f05002f;
        public static final int msg_stop_discovery=0x7f050030;
        public static final int msg_sensor_list_retreived=0x7f050033;
        public static final int no=0x7f050043;
        public static final int sensor=0x7f05000d;
        public static final int sensor1=0x7f05000b;
        public static final int sensor2=0x7f05000c;
        public static final int sensors_misc=0x7f050025;
        public static final int summary_bout_sync_sensor=0x7f050021;
        public static final int summary_checkbox_sensor=0x7f050010;
        public static final int summary_checkbox_use_geoloc=0x7f050038;
        public static final int summary_checkbox_use_geoloc_detect=0x7f05003e;
        public static final int summary_checkbox_use_geoloc_gps=0x7f05003a;
        public static final int summary_checkbox_use_geoloc_net=0x7f05003c;
        public static final int summary_code_detecto=0x7f05001e;
        public static final int summary_id_detecto=0x7f05001b;
        public static final int summary_list_sensor=0x7f050012;
        public static final int summary_query_send_data=0x7f050018;
        public static final int summary_unit=0x7f050023;
        public static final int summary_use_static=0x7f050040;
        public static final int summary_website=0x7f050015;
        public static final int title_bout_sync_sensor=0x7f050020;
        public static final int title_checkbox_sensor=0x7f05000f;
        public static final int title_checkbox_use_geoloc=0x7f050037;
        public static final int title_checkbox_use_geoloc_detect=0x7f05003d;
        public static final int title_checkbox_use_geoloc_gps=0x7f050039;
        public static final int title_checkbox_use_geoloc_net=0x7f05003b;
        public static final int title_code_detecto=0x7f05001d;
        public static final int title_id_detecto=0x7f05001a;
        public static final int title_list_sensor=0x7f050011;
        public static final int title_query_send_data=0x7f050017;
        public static final int title_unit=0x7f050022;
        public static final int title_use_static=0x7f05003f;
        public static final int title_website=0x7f050014;
        public static final int website=0x7f05000e;
        public static final int yes=0x7f050042;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int visu=0x7f030001;
    }
    public static final class id {
        public static final int bouton=0x7f060005;
        public static final int bouton_config=0x7f060002;
        public static final int bouton_connect=0x7f060001;
        public static final int bouton_visualisateur=0x7f060003;
        public static final int main=0x7f060000;
        public static final int visu_data=0x7f060004;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_visu=0x7f020001;
        public static final int bouton_capteur=0x7f020002;
        public static final int bouton_capteur_inactif=0x7f020003;
        public static final int bouton_capteur_on=0x7f020004;
        public static final int bouton_config=0x7f020005;
        public static final int bouton_connect=0x7f020006;
        public static final int bouton_connect_inactif=0x7f020007;
        public static final int bouton_connect_on=0x7f020008;
        public static final int bouton_connect_on_inactif=0x7f020009;
        public static final int bouton_pause=0x7f02000a;
        public static final int bouton_play=0x7f02000b;
        public static final int bouton_stop=0x7f02000c;
        public static final int bouton_visu=0x7f02000d;
        public static final int champ_txt_labelise=0x7f02000e;
        public static final int champ_txt_simple=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
    }
    public static final class attr {
    }
}
