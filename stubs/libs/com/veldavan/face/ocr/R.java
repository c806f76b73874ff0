// Stand-in (HOST) for the resource class of the vendor face/OCR verification SDK (no served artifact).
// The vendor's layouts, strings and images are not available, so these ids name no resource of this
// app: they only let OCRTitleView and OcrPhotoRequiredOverlay compile. No app screen shows those views.
package com.veldavan.face.ocr;

public final class R {
    public static final class id {
        public static final int ocr_comm_back_button = 0x7e010001;
        public static final int ocr_comm_back_icon = 0x7e010002;
        public static final int ocr_identity_error_page_close = 0x7e010003;
        public static final int img_ocr_identity_take_photo_require = 0x7e010004;
        public static final int dtf_ocr_identity_error_title = 0x7e010005;
        public static final int ll_identify_err = 0x7e010006;
        public static final int dtf_ocr_identity_error_request_title = 0x7e010007;
        public static final int dtf_ocr_identity_error_request_tips = 0x7e010008;
        public static final int ocr_identity_error_retry = 0x7e010009;
    }

    public static final class layout {
        public static final int dtf_ocr_section_layout_action_bar = 0x7e020001;
        public static final int dtf_ocr_section_layout_photo_required = 0x7e020002;
    }

    public static final class string {
        public static final int dtf_ocr_idcard_identity_error = 0x7e030001;
        public static final int dtf_ocr_take_requirements = 0x7e030002;
        public static final int dtf_ocr_idcard_photo_unsatisfied = 0x7e030003;
        public static final int dtf_ocr_idcard_photo_unsatisfied_tips = 0x7e030004;
        public static final int dtf_ocr_idcard_re_take_photo = 0x7e030005;
        public static final int dtf_ocr_idcard_re_upload = 0x7e030006;
    }

    public static final class mipmap {
        public static final int dtf_ocr_take_photo_require = 0x7e040001;
        public static final int dtf_ocr_take_photo_require_en = 0x7e040002;
    }

    public static final class color {
        public static final int dtf_ocr_black_text = 0x7e050001;
        public static final int dtf_ocr_gray_text = 0x7e050002;
    }
}
