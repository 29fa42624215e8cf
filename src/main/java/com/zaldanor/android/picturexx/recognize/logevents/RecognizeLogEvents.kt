/*
 * Defines the analytics event names for the recognition flow as string constants, grouped by
 * screen: camera capture, the instruction guide, the result page with its change and suggest-name
 * dialogs, the questionnaire dialog, identify results, the flow controls and menu, similar-image
 * viewing, wiki links and permission answers. Nothing here runs. The string value, not the Kotlin
 * name, is what callers pass on, so the value is what ends up recorded.
 */
package com.zaldanor.android.picturexx.recognize.logevents

/**
 * As const vals, these values are inlined where they are used at compile time. Editing a string
 * therefore changes the recorded name for every caller once rebuilt, and two constants with the
 * same value could not be told apart.
 */
object RecognizeLogEvents {
    // Take a Photo Page
    const val Capture = "photograph_page"
    const val Capture_Instruction = "photograph_instruction"    // 打开引导页
    const val Capture_Zoom = "photograph_zoom" // 用户是否有进行放大缩小
    const val Capture_TapFocus = "photograph_focus" // 用户是否有点击屏幕聚焦
    const val Capture_Capture = "photograph_shooting"
    const val Capture_Album = "photograph_album"
    const val Capture_Flash = "photograph_flash"
    const val Capture_Close = "photograph_close"
    const val Capture_Crop = "photograph_crop"
    /**
     * Despite Crop in its name, the recorded value is photograph_album_shooting, which groups it
     * with the album events.
     */
    const val Capture_Crop_Shooting = "photograph_album_shooting"
    const val Capture_Data = "photograph_upload_data"
    const val Capture_Wifi = "photograph_upload_wifi"
    /**
     * The name says Unlimited_IDS, but the value recorded is photograph_limit.
     */
    const val Capture_Unlimited_IDS = "photograph_limit"
    const val Capture_ReChoose = "photograph_album_rechoose"
    /**
     * Each sample event has an Auto counterpart with the same shooting and close suffixes, so
     * manual and automatic sample flows stay separate.
     */
    const val Capture_Sample = "photograph_sample"
    const val Capture_Sample_Shooting = "photograph_sample_shooting"
    const val Capture_Sample_Close = "photograph_sample_close"
    const val Capture_Sample_Auto = "photograph_sample_auto"
    const val Capture_Sample_Auto_Shooting = "photograph_sample_auto_shooting"
    const val Capture_Sample_Auto_Close = "photograph_sample_auto_close"

    const val Instruction = "instruction_page"
    const val Instruction_Scrolled = "instruction_scrolled"             // 手动滚动教学页面
    const val Instruction_Allow_Position_Access = "instruction_allow"   // 确认
    const val Instruction_Close = "instruction_close"                   // 关闭引导页
    /**
     * These two timing events share the det_ start and differ only in their end point:
     * identify_result versus result.
     */
    const val Time_From_Detection_To_Result = "det_to_identify_result"
    const val Time_From_Detection_To_Detection_Done = "det_to_result"

    const val Result_Raw_Image = "identifying_raw_image"                            // 查看原图
    /**
     * Although it sits in the Result_ group, its value starts with photograph_, like the capture
     * events.
     */
    const val Result_Retry = "photograph_no_networking_retry"                       // 重试
    const val Result_No_Result_Page = "result_no_result_page"                       // 无结果页面展示
    const val Result_No_Result_Retake = "result_no_result_retake"                   // 无结果点击重拍
    const val Result_Retake = "identifying_retake"                                  // 重拍
    const val Result_Change = "result_change_page"                                  // 点击查看修改结果页
    const val Result_Change_Confirm = "result_change_confirm"                       // 点击确认按钮
    const val Result_Change_Cancel = "result_change_cancel"                         // 点击取消
    const val Result_Change_Close = "result_change_page_close"                      // 点击关闭按钮
    const val Result_Change_Suggest_Name_Click = "suggest_name_page"                // 查看建议名字的页面
    const val Result_Change_Suggest_Name_Show = "suggest_name_button_show"          // 出现建议名字的按钮
    const val Result_Change_Suggest_Name_Submit = "suggest_name_submit"             // 建议添加名字提交按钮
    const val Result_Close = "identifying_close"

    const val QuestionnaireDialog_Open = "questionnaire_dialog_open"        // 打开问卷弹框
    const val QuestionnaireDialog_Close = "questionnaire_dialog_close"      // 关闭
    const val QuestionnaireDialog_Survey_CLick = "questionnaire_survey_click" // 点击按钮

    const val Identify_NameCard_Result_Change = "identify_namecard_result_change"

    const val Identify_Result_Switch = "identify_result_switch" // 切换识别结果
    const val Identify_Result_Big_Picture_Enlarge = "identify_result_big_picture_enlarge" // 识别结果页大图点击
    const val Identify_Result_Small_Picture_Enlarge = "identify_result_small_picture_enlarge" // 识别结果页小图点击
    const val Identify_Result_Detail_Picture_Enlarge = "result_detail_picture_enlarge" // 识别结果详情页大图点击
    const val Identify_How_To_Identify = "identify_how_to_identify"
    const val Identify_Result_Open = "identify_result_open" // 识别结果浮层打开
    const val Identify_Result_Close = "identify_result_close" // 识别结果浮层关闭
    const val Identify_Result_Detail_Open = "result_detail_page" // 打开识别结果详情页
    const val Identify_Result_Detail_Close = "result_detail_close" // 关闭识别结果详情页

    const val Flow_Top_Retake = "flow_top_retake" // top重拍
    const val Flow_Bottom_Share = "flow_button_share" // 分享点击
    const val Flow_Bottom_Retake = "flow_bottom_retake" // 底部按钮重拍点击
    const val Flow_Bottom_Menu = "flow_bottom_menu" // 底部按钮展开三个点菜单点击
    const val Flow_Menu_Open = "flow_menu_open" // 额外菜单页面展示
    const val Flow_Menu_Close = "flow_menu_close" // 额外菜单页面关闭
    const val Flow_Menu_Item = "flow_menu_item" // 额外菜单条目点击
    const val Flow_Menu_Select_Item = "flow_menu_select_item" // 额外菜单选择 menuUUid 条目

    const val Flow_Top_Menu = "flow_top_menu" // 顶部额外按钮展开点击
    const val Flow_Top_Back = "flow_top_back" // 顶部返回点击

    const val Flow_Similar_Large = "flow_similar_large" // 相似大图点击
    const val Flow_Similar_Large_Scroll = "flow_similar_large_scroll" // 相似大图滑动
    const val Flow_Similar_Large_View_Time = "flow_similar_large_viewtime" // 相似大图停留

    const val Wiki_Link_Click = "wiki_link_click" // 点击引用链接
    /**
     * Both values start with a capital and end with an underscore, unlike the rest, so appended
     * text follows directly: "Allow_" + "X" gives "Allow_X".
     */
    const val AllowPermission = "Allow_"
    const val DenyPermission = "Deny_"
}
