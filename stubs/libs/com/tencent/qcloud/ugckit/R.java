// Stand-in (HOST) for UGCKit's resource class: UGCKit's own layouts and strings are not available, so these
// ids name no resource of this app; they let the editor code compile (its editing is refused by the licence anyway).
package com.tencent.qcloud.ugckit;

public final class R {
    public static final class id {
        public static final int fragment_layout = 0x7e110001;
        public static final int video_edit = 0x7e110002;
        public static final int tv_bgm = 0x7e110003;
        public static final int tv_cover = 0x7e110004;
        public static final int tv_cut = 0x7e110005;
        public static final int tv_filter = 0x7e110006;
        public static final int tv_motion = 0x7e110007;
        public static final int tv_paster = 0x7e110008;
        public static final int tv_speed = 0x7e110009;
        public static final int tv_subtitle = 0x7e11000a;
    }

    public static final class layout {
        public static final int ugckit_app_video_editor = 0x7e120001;
    }

    public static final class string {
        public static final int ugckit_btn_back = 0x7e130001;
        public static final int ugckit_confirm_cancel_edit_content = 0x7e130002;
        public static final int ugckit_layout_joiner_progress_video_is_generating = 0x7e130003;
        public static final int ugckit_video_cutting = 0x7e130004;
        public static final int ugckit_word_input_dialog_please_enter_subtitles = 0x7e130005;
        public static final int ugckit_wrong_click = 0x7e130006;
    }
}
