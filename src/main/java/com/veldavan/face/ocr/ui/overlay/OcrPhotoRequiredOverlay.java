/*
 * Shows a full-area overlay in one of two modes: photo requirements, or document recognition
 * failed. The constructor inflates the layout into the view and wires the close icon to hide it. A
 * caller stores a callback with setOnClickListener and then calls showIdentifyError, which picks
 * localized strings by mode and source and passes them to setupDialog. setupDialog applies images,
 * colors and texts from OCRCustomConfigUtil's config, shows the error section only on failure, and
 * wires the retry button to hide the overlay and call the stored callback.
 */
package com.veldavan.face.ocr.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.ui.custom.DocConfig;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.face.utils.ResourceUtil;

public class OcrPhotoRequiredOverlay extends FrameLayout {

    /**
     * May be null if the layout has no close view; every use checks for null first.
     */
    public final ImageView closeButton;

    /**
     * Read when showIdentifyError runs, so it must be set before that call to reach the retry
     * button.
     */
    public IDTUICallBack.MessageBoxCallBack messageBoxCallback;

    public OcrPhotoRequiredOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable view consumes taps, so touches on the overlay do not fall through to the
        // views beneath it.
        setClickable(true);
        // Inflating with this as the root adds the layout's views as children, which the later
        // findViewById calls need. getLayoutId runs during construction, so an override runs
        // before its subclass's fields are initialized.
        LayoutInflater.from(context).inflate(getLayoutId(),this);


        closeButton = findViewById(R.id.ocr_identity_error_page_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only hides the overlay; it never calls messageBoxCallback. INVISIBLE
                    // keeps the overlay's layout space.
                    setVisibility(INVISIBLE);
                }
            });
        }
    }


    /**
     * 根据是否识别失败，设置证件识别错误页面或拍摄要求页面的内容
     * @param isIdentifyFailed  是否是识别失败
     * @param fromType          数据来源
     */
    public void showIdentifyError(boolean isIdentifyFailed, String fromType) {


        // In requirements mode only the title gets text, and the three strings below are empty.
        String identifyFailTitle = isIdentifyFailed ? MultiLangUtils.getDocLanguageValue(getContext(),R.string.dtf_ocr_idcard_identity_error,"dialogIdentityFailTitle") :
            MultiLangUtils.getDocLanguageValue(getContext(),R.string.dtf_ocr_take_requirements,"takeRequireTitle");
        String identifyFailRequestTitle = isIdentifyFailed ? MultiLangUtils.getDocLanguageValue(getContext(),R.string.dtf_ocr_idcard_photo_unsatisfied,"dialogIdentityFailRequireTitle") : "";
        String identifyFailRequestTips = isIdentifyFailed ? MultiLangUtils.getDocLanguageValue(getContext(),R.string.dtf_ocr_idcard_photo_unsatisfied_tips,"dialogIdentityFailRequireMsg") : "";
        // Only the exact value "camera" chooses the retake text; any other value, including null,
        // chooses re-upload, because equals is called on the literal.
        String identifyFailRetryButton =
                isIdentifyFailed ? ("camera".equals(fromType) ? MultiLangUtils.getDocLanguageValue(getContext(),R.string.dtf_ocr_idcard_re_take_photo,"dialogIdentityFailRetry") : MultiLangUtils.getDocLanguageValue(getContext(),R.string.dtf_ocr_idcard_re_upload,"dialogIdentityFailReUpload")) : "";
        setupDialog(isIdentifyFailed,identifyFailTitle,identifyFailRequestTitle,identifyFailRequestTips,identifyFailRetryButton,messageBoxCallback);
    }



    public int getLayoutId() {
        return R.layout.dtf_ocr_section_layout_photo_required;
    }

    /**
     * 设置证件识别失败，再试一次按钮回调监听
     * @param callback  回调监听
     */
    public void setOnClickListener(IDTUICallBack.MessageBoxCallBack callback) {
        // This overload takes a MessageBoxCallBack and only stores it; it does not register a
        // click listener on the view.
        this.messageBoxCallback = callback;
    }


    public void setupDialog(final boolean isIdentifyFailed,final String title, final String requestTitle, final String requestTips,final String okButtonText, final IDTUICallBack.MessageBoxCallBack callback){
        ImageView imageView = (ImageView) this.findViewById(R.id.img_ocr_identity_take_photo_require);
        if (imageView != null){
            // A custom bitmap from the config for the current mode wins; otherwise the bundled
            // requirement image is used, picked by MultiLangUtils.needChinese().
            Bitmap ocrImgBitmap = isIdentifyFailed ? OCRCustomConfigUtil.getOCRIdentifyFailImgBitmap() : OCRCustomConfigUtil.getOCRRequireImgBitmap();
            if (ocrImgBitmap != null) {
                imageView.setImageBitmap(ocrImgBitmap);
            }else {
                imageView.setImageResource(MultiLangUtils.needChinese() ? R.mipmap.dtf_ocr_take_photo_require  : R.mipmap.dtf_ocr_take_photo_require_en);
            }
        }

        if (closeButton !=null){
            // The close icon is replaced only when the config supplies a bitmap; otherwise the
            // icon from the layout stays.
            Bitmap ocrImgCloseIcon = isIdentifyFailed ? OCRCustomConfigUtil.getOCRIdentifyFailCloseIcon() : OCRCustomConfigUtil.getOCRRequireCloseIcon();
            if (ocrImgCloseIcon != null){
                closeButton.setImageBitmap(ocrImgCloseIcon);
            }
        }

        TextView titleText = (TextView) this.findViewById(R.id.dtf_ocr_identity_error_title);
        if (titleText != null){
            titleText.setText(title);
            DocConfig uiCustomConfig = OCRCustomConfigUtil.getDocConfig();
            // The title color comes from DocConfig for the current mode and falls back to
            // dtf_ocr_black_text. Its context comes from ToygerConfig, not from this view.
            titleText.setTextColor(isIdentifyFailed ? uiCustomConfig.getDialogIdentifyFailTitleColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_black_text) : uiCustomConfig.getTakeRequestTitleColor(ToygerConfig.getInstance().getContext(),R.color.dtf_ocr_black_text));
        }


        View mll_identify_err = this.findViewById(R.id.ll_identify_err);
        if (mll_identify_err != null){
            // The error section is shown only on failure and removed from layout, not just hidden,
            // in requirements mode.
            mll_identify_err.setVisibility(isIdentifyFailed ? VISIBLE : GONE);
        }

        // In requirements mode these three views are not touched, so they keep whatever text and
        // listener an earlier failure call gave them.
        if (isIdentifyFailed) {
            TextView requestTitleText = (TextView) this.findViewById(R.id.dtf_ocr_identity_error_request_title);
            if (requestTitleText != null) {
                requestTitleText.setText(requestTitle);
                requestTitleText.setTextColor(OCRCustomConfigUtil.getDocConfig().getDialogIdentifyFailTxtColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_black_text));
            }
            TextView requestTipsText = (TextView) this.findViewById(R.id.dtf_ocr_identity_error_request_tips);
            if (requestTipsText != null) {
                requestTipsText.setText(requestTips);
                requestTipsText.setTextColor(OCRCustomConfigUtil.getDocConfig().getDialogIdentifyFailHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_gray_text));
            }
            TextView retryButton = (TextView) this.findViewById(R.id.ocr_identity_error_retry);
            if (retryButton != null) {
                retryButton.setText(okButtonText);
                retryButton.setTextColor(OCRCustomConfigUtil.getDocConfig().getDialogIdentifyFailConfirmColor(ToygerConfig.getInstance().getContext(), ResourceUtil.getColorResourceID("dtf_ocr_theme")));
                // Each failure call replaces the retry listener, so only the latest callback is
                // used.
                retryButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null callback a retry tap does nothing, and the overlay stays
                        // visible.
                        if(callback != null) {
                            setVisibility(INVISIBLE);
                            callback.onOK();
                        }
                    }
                });
            }
        }
    }
}
