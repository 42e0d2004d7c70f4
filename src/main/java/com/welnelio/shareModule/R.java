package com.welnelio.shareModule;

public final class R {
    public static final class attr {
        public static final int fillColor=0x7f010001;
        public static final int footerColor=0x7f010009;
        public static final int footerLineHeight=0x7f010008;
        public static final int footerTriangleHeight=0x7f01000a;
        public static final int radius=0x7f010003;
        public static final int selectedColor=0x7f010005;
        public static final int sidebuffer=0x7f010000;
        public static final int strokeColor=0x7f010002;
        public static final int textColor=0x7f010006;
        public static final int textSize=0x7f010007;
        public static final int titlePadding=0x7f010004;
    }
    public static final class color {
        public static final int bg_color=0x7f050000;
        public static final int text_blue;
        public static final int text_btn_green;
        public static final int text_disabled;
        public static final int text_gray333;
        public static final int text_gray666=0x7f050003;
        public static final int text_orange=0x7f050004;
        public static final int text_white=0x7f050001;
        public static final int txt_btn_blue=0x7f050008;
        static {
            text_disabled = 0x7f050005;//禁用颜色
            
            text_gray333 = 0x7f050002;
            
            text_btn_green = 0x7f050007;
            
            text_blue = 0x7f050006;
        }
    }
    public static final class dimen {
        public static final int large_text_size;
        public static final int normal_text_size;
        
        public static final int small_text_size=0x7f060003;
        public static final int tiny_text_size;
        
        public static final int title_text_size=0x7f060000;
        static {
            normal_text_size = 0x7f060002;
            large_text_size = 0x7f060001;
            tiny_text_size = 0x7f060004;
        }
    }
    public static final class drawable {
        public static final int comm_module_bg=0x7f020070;
        public static final int comm_module_bg_selecter=0x7f020071;
        public static final int comm_module_btn_disable;
        public static final int comm_module_btn_normal=0x7f020073;
        public static final int comm_module_btn_press=0x7f020074;
        public static final int comm_module_btn_selecter;
        public static final int comm_module_dialog_title_bar_bg_selecter=0x7f020076;
        public static final int comm_module_help_close_selector=0x7f020077;
        public static final int comm_module_help_start2_selector;
        public static final int comm_module_help_start_selector=0x7f020079;
        public static final int comm_module_ico_map_hb;
        public static final int comm_module_list_divider_selecter=0x7f02007b;
        public static final int comm_module_list_item_normal=0x7f02007c;
        public static final int comm_module_list_item_press=0x7f02007d;
        public static final int comm_module_list_item_selecter=0x7f02007e;
        public static final int comm_module_map_model;
        public static final int comm_module_title_bar_bg=0x7f020080;
        public static final int comm_module_title_bar_bg_selecter=0x7f020081;
        public static final int icon;
        public static final int wawa_smile;
        public static final int wawa_sorry;
        static {
            comm_module_btn_disable = 0x7f020072;
            comm_module_btn_selecter = 0x7f020075;
            comm_module_help_start2_selector = 0x7f020078;
            comm_module_ico_map_hb = 0x7f02007a;
            comm_module_map_model = 0x7f02007f;
            icon = 0x7f0200a9;
            
            
            wawa_smile = 0x7f0201cf;
            wawa_sorry = 0x7f0201d0;
        }
    }
    public static final class id {
        public static final int TextView02=0x7f090063;
        public static final int btnCancel;
        public static final int btnOK;
        public static final int cell3=0x7f09005f;
        public static final int chkRemember;
        public static final int circle_layout_close;
        public static final int circle_layout_start;
        public static final int circle_rela=0x7f090058;
        public static final int header_layout=0x7f09005d;
        public static final int imgIcon;
        public static final int imgPic;
        public static final int layoutBottom=0x7f090061;
        public static final int layoutContent;
        public static final int layoutMain=0x7f090053;
        public static final int layoutTitle=0x7f090025;
        public static final int linearLayout1=0x7f090020;
        public static final int linearLayout2=0x7f090021;
        public static final int linearLayout3=0x7f090056;
        public static final int lvChooser;
        public static final int restaurant_map;
        public static final int setupBtn;
        public static final int textView1=0x7f090005;
        public static final int tvLabel;
        public static final int tvMsg;
        public static final int tvNotice;
        public static final int tvTitle;
        public static final int upgradeBtn;
        public static final int upgrade_linear02=0x7f090064;
        public static final int upgrade_linear03=0x7f090068;
        public static final int upgrade_pb;
        public static final int upgrade_sd;
        public static final int upgrade_time;
        public static final int viewflow;
        public static final int viewflowindic2;
        static {
            btnCancel = 0x7f09005b;
            btnOK = 0x7f090008;
            chkRemember = 0x7f090062;
            circle_layout_close = 0x7f09005e;
            circle_layout_start = 0x7f09005c;
            imgIcon = 0x7f090055;
            imgPic = 0x7f090030;
            layoutContent = 0x7f09000c;
            restaurant_map=0x7f090052;
            lvChooser = 0x7f090054;
            tvLabel = 0x7f090057;
            tvMsg = 0x7f09005a;
            tvNotice = 0x7f090024;
            tvTitle = 0x7f090032;
            setupBtn=0x7f09006a;
            upgradeBtn = 0x7f090069;
            upgrade_pb = 0x7f090066;
            upgrade_sd = 0x7f090067;
            upgrade_time = 0x7f090065;
            viewflow = 0x7f090059;
            viewflowindic2 = 0x7f090060;
        }
    }
    public static final class layout {
        public static final int comm_module_autonavi_map=0x7f030018;
        public static final int comm_module_chooser=0x7f030019;
        public static final int comm_module_chooser_list_item=0x7f03001a;
        public static final int comm_module_circle_layout=0x7f03001b;
        public static final int comm_module_dialog=0x7f03001c;
        public static final int comm_module_help_end_button=0x7f03001d;
        public static final int comm_module_help_image_item=0x7f03001e;
        public static final int comm_module_map_chooser=0x7f03001f;
        public static final int comm_module_upgrade=0x7f030020;
    }
    public static final class raw {
        public static final int welnelio_commonmodule=0x7f040000;
    }
    public static final class string {
        public static final int SPSecret;
        public static final int app_project_name;
        public static final int downloadfail=0x7f070003;
        public static final int hall_plugin_download_key=0x7f07000b;
        public static final int map_apikey=0x7f07000a;
        public static final int networkerror;
        public static final int nosimcarderror;
        public static final int repeat=0x7f070004;
        public static final int sdcardunable=0x7f070005;
        public static final int soft_share_url=0x7f070011;
        public static final int support_phone=0x7f070006;
        public static final int tag_1=0x7f07000c;
        public static final int tag_2=0x7f07000d;
        public static final int tag_3=0x7f07000e;
        public static final int unavailablenetwork;
        public static final int upgrade_url;
        public static final int user_center_spid;
        public static final int user_feedback_url=0x7f07000f;
        public static final int usercenter_user_url;
        static {

            networkerror = 0x7f070000;
            nosimcarderror = 0x7f070002;
            unavailablenetwork = 0x7f070001;
            
                app_project_name = 0x7f070008;
                SPSecret = 0x7f070009;
         
                
        	
            upgrade_url = 0x7f070010;
            user_center_spid = 0x7f070007;
            usercenter_user_url = 0x7f070012;
        }
    }
    public static final class styleable {
        public static final int CircleFlowIndicator_fillColor=0;
        public static final int CircleFlowIndicator_radius=2;
        public static final int CircleFlowIndicator_strokeColor=1;
        public static final int TitleFlowIndicator_footerColor=5;
        public static final int TitleFlowIndicator_footerLineHeight=4;
        public static final int TitleFlowIndicator_footerTriangleHeight=6;
        public static final int TitleFlowIndicator_selectedColor=1;
        public static final int TitleFlowIndicator_textColor=2;
        public static final int TitleFlowIndicator_textSize=3;
        public static final int TitleFlowIndicator_titlePadding=0;
        public static final int ViewFlow_sidebuffer=0;
        public static final int[] CircleFlowIndicator=new int[]{
            0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int[] TitleFlowIndicator=new int[]{
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 
            0x7f010009, 0x7f01000a
        };
        public static final int[] ViewFlow=new int[]{
            0x7f010000
        };
    }
}
