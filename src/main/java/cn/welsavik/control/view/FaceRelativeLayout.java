/*
 * Provides a chat input bar built from inflated child views: a text field, send, image, voice,
 * face and keyboard buttons, and three bottom panels for faces, images and voice. The constructors
 * load face data through FaceConversionUtil, and onFinishInflate then looks up the children, wires
 * listeners and builds a paged face grid padded with a blank page at each end. Button taps swap
 * which buttons and which panel are visible. Actions that leave the bar (send, record, choose
 * image, text-field tap, face picked) go to callback interfaces supplied by the host. setMode,
 * setVoiceMode and setImageMode decide which buttons show and how voice and image taps behave.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.control.adapter.FaceAdapter;
import cn.welsavik.control.adapter.ViewPagerAdapter;
import cn.welsavik.pojo.ChatEmoji;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener{

    /**
     * Kept from the constructor because initViewPager and initPoint build child views with it
     * after inflation.
     */
    private Context context;
    // 当前表情页索引
    private int current = 0;
    /**
     * The three bottom panels; the click handlers keep at most one of them visible at a time.
     */
    private View faceView, imgView,voiceView;
    private EditText messageEdt;
    private Button sendBtn,voiceBottomBtn;
    private ImageView messageEdtLine;
    /**
     * imageTextModeBtn is the image button used by Mode.TEXT_IMAGE, and keyboardBtn replaces
     * voiceBtn while the hold-to-talk control is shown.
     */
    private ImageButton faceBtn, imageBtn, voiceBtn,imageTextModeBtn, keyboardBtn;

    /**
     * Shown in place of the text field when voice input is in TOP mode; its visibility is also
     * what isRecording reports.
     */
    private TextView edtSendVoiceBtn;
    /**
     * 显示表情页的viewpager
     */
    private ViewPager faceViewPager;
    /**
     * 表情页界面集合
     */
    private ArrayList<View> facePageViews;
    /**
     * 游标点集合
     */
    private ArrayList<ImageView> pointViews;

    /**
     * 游标显示布局
     */
    private LinearLayout pointLl;
    /**
     * 表情数据填充器
     */
    private List<FaceAdapter> faceAdapters;
    /**
     * 图片、表情数据源
     */
    private List<List<ChatEmoji>> emojis;

    /**
     * TOP swaps the text field for edtSendVoiceBtn; BOTTOM toggles the voiceView panel instead.
     */
    private VoiceMode voiceMode = VoiceMode.TOP;
    /**
     * INTENT hands image taps to chooseImageIntenrListener; BOTTOM toggles the imgView panel.
     */
    private ImageMode imageMode = ImageMode.INTENT;

    private boolean isRecording = false;

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
        // Each constructor loads the face text here, so emojiLists is filled before
        // onFinishInflate reads it.
        initFileText();
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFileText();
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFileText();
    }

    /**
     * 初始化流
     */
    private void initFileText() {
        FaceConversionUtil.getInstace().getFileText(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 表情数据
        emojis = FaceConversionUtil.getInstace().emojiLists;
        // Must run after super.onFinishInflate, because registerView needs the inflated children
        // that findViewById looks up.
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        /*1.注册View对象*/
        registerView();

        /*2.为View绑定事件侦听器*/
        bindListener();

        /*3.初始化表情控件的ViewPager*/
        initViewPager();

        /*4.初始化表情控件的游标*/
        initPoint();

        /*5.初始化表情选择框*/
        initFaceData();
    }

    /**
     * 注册需要的控件
     */
    private void registerView() {
        // Every id must exist in the inflated layout; a missing one leaves a null field that
        // bindListener or a later handler would dereference.
        messageEdt = (EditText) findViewById(R.id.et_sendmessage);
        messageEdtLine = (ImageView) findViewById(R.id.et_sendmessage_line);
        edtSendVoiceBtn = (TextView) findViewById(R.id.btn_send_voice);
        faceBtn = (ImageButton) findViewById(R.id.btn_face);
        imageBtn = (ImageButton) findViewById(R.id.btn_image);
        voiceBtn = (ImageButton) findViewById(R.id.btn_voice);
        keyboardBtn = (ImageButton) findViewById(R.id.btn_keyboard);
        imageTextModeBtn = (ImageButton) findViewById(R.id.btn_image_2);
        sendBtn = (Button) findViewById(R.id.btn_send);
        faceViewPager = (ViewPager) findViewById(R.id.vp_contains);
        pointLl = (LinearLayout) findViewById(R.id.iv_image);

        voiceBottomBtn = (Button) findViewById(R.id.recode_void_btn);

        faceView = findViewById(R.id.ll_facechoose);
        imgView = findViewById(R.id.ll_imgchoose);
        voiceView = findViewById(R.id.ll_voice);
    }

    /**
     * 绑定控件侦听器
     */
    private void bindListener() {
        // 使底部面板可点击，拦截点击事件不再向下层传递
        faceView.setOnClickListener(null);
        imgView.setOnClickListener(null);
        voiceView.setOnClickListener(null);

        faceBtn.setOnClickListener(face_btn_click_listener);
        imageBtn.setOnClickListener(image_btn_click_listener);
        imageTextModeBtn.setOnClickListener(image_btn_click_listener);
        voiceBtn.setOnClickListener(voice_btn_click_listener);
        keyboardBtn.setOnClickListener(keyboard_btn_click_listener);
        messageEdt.setOnClickListener(message_edt_click_listener);
        messageEdt.addTextChangedListener(editext_teTextWatcher);
        sendBtn.setOnClickListener(send_btn_click_listener);
        voiceBottomBtn.setOnClickListener(voice_bottom_btn_click_listener);
    }

    /**
     * A tap on the text field closes all three panels, so the soft keyboard does not share the
     * screen with a panel, then tells the host.
     */
    private OnClickListener message_edt_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (faceView.getVisibility() != View.GONE) {
                faceView.setVisibility(View.GONE);
            }
            if (imgView.getVisibility() != View.GONE) {
                imgView.setVisibility(View.GONE);
            }
            if (voiceView.getVisibility() != View.GONE) {
                voiceView.setVisibility(View.GONE);
            }
            if (addEditextOnClikListener != null)
                addEditextOnClikListener.onClikListener();
        }
    };

    private OnClickListener face_btn_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            faceClickMethod();
        }
    };



    /**
     * image_btn的点击事件有两种
     * (1)启动Activity，选取图片
     * (2)直接显示接口提供的图片NAV
     */
    private OnClickListener image_btn_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageMode.equals(ImageMode.BOTTOM)) {
                // 先隐藏键盘，再显示图片接口视图
                hiddenKeyboard();
                imageClickMethod();
            } else {
                if (chooseImageIntenrListener!=null)
                    chooseImageIntenrListener.startActivity();
            }
        }
    };

    private OnClickListener voice_btn_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is closed in both voice modes: BOTTOM opens a panel and TOP hides the
            // text field.
            hiddenKeyboard();
            voiceClickMethod();
        }
    };

    private OnClickListener keyboard_btn_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            keyboardClickMethod();
        }
    };

    private OnClickListener send_btn_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sendBtnClickListener!=null)
                sendBtnClickListener.onClikListener();
        }
    };

    /**
     * 发送语音开始或结束
     */
    private OnClickListener voice_bottom_btn_click_listener = new OnClickListener() {
        // The host gets the tapped view and decides whether this tap starts or stops recording;
        // without a listener the tap does nothing.
        @Override
        public void onClick(View v) {
            if (recordBtnClickListener!=null){
                recordBtnClickListener.record(v);
            }
        }

    };

    /**
     * 检查EditText是否有内容，以便更换发送或图片按钮
     */
    private TextWatcher editext_teTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // TEXT and TEXT_IMAGE keep sendBtn always visible through setMode, so the swap is
            // skipped for them. While currentMode is still null (setMode never called) no swap
            // happens either.
            if (currentMode!=null&&(!currentMode.equals(Mode.TEXT)&&!currentMode.equals(Mode.TEXT_IMAGE))){
                switchSendOrImage(s);
            }
        }
    };

    /**
     * 初始化ViewPager及其子视图
     */
    private void initViewPager() {
        // 界面集合
        facePageViews = new ArrayList<View>();

        // A blank page at index 0 and another at the end let onPageSelected detect a swipe past
        // either edge and bounce back.
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        facePageViews.add(nullView1);
        faceAdapters = new ArrayList<FaceAdapter>();
        // Page i+1 of the pager shows emojis.get(i), and faceAdapters.get(i) is its adapter;
        // onItemClick relies on this offset of one.
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(context);
            FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
            view.setAdapter(adapter);
            // Every grid shares this view as its listener, so onItemClick uses current, not the
            // parent, to pick the adapter.
            view.setOnItemClickListener(this);
            faceAdapters.add(adapter);
            view.setNumColumns(5);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            // Left and right padding of 5 dp is converted to pixels by ActivityUtil.dip2px.
            view.setPadding(ActivityUtil.dip2px(context, 5), 0,
                    ActivityUtil.dip2px(context, 5), 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            facePageViews.add(view);
        }
        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        facePageViews.add(nullView2);
    }

    /**
     * 初始化游标
     */
    private void initPoint() {
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        // One dot per pager page, blank pages included, so dot indexes match pager positions one
        // to one.
        for (int i = 0; i < facePageViews.size(); i++) {
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // These sizes and margins are raw pixels, not dp, because LayoutParams take pixel
            // values.
            layoutParams.width = 8;
            layoutParams.height = 8;
            pointLl.addView(imageView, layoutParams);
            // The dots for the two blank pages are GONE, so only the real face pages show a dot.
            if (i == 0 || i == facePageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Dot 1 starts highlighted to match setCurrentItem(1) in initFaceData.
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }
    }

    /**
     * 填充表情数据适配器
     */
    private void initFaceData() {
        faceViewPager.setAdapter(new ViewPagerAdapter(facePageViews));

        // The pager opens on the first real face page; current is 0 because adapter indexes are
        // pager positions minus one.
        faceViewPager.setCurrentItem(1);
        current = 0;
        faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // For example, pager position 2 is face page emojis.get(1), so current becomes 1.
                current = position - 1;
                // 描绘分页点
                setPointBackground(position);
                // 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后
                // 一屏则跳转到倒数第二屏.
                if (position == pointViews.size() - 1 || position == 0) {
                    // setCurrentItem starts another onPageSelected for the neighbouring page,
                    // which sets current back to a real adapter index. With three face pages (five
                    // pager pages), landing on position 4 moves to position 3 and current ends as
                    // 2.
                    if (position == 0) {
                        faceViewPager.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        faceViewPager.setCurrentItem(position - 1);
                        pointViews.get(position - 1).setBackgroundResource(
                                R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置底部圆点背景
     *
     * @param selectItems
     */
    public void setPointBackground(int selectItems) {
        // The loop starts at 1 because dot 0 belongs to a hidden blank page; the last dot is
        // updated too but stays hidden.
        for (int i = 1; i < pointViews.size(); i++) {
            if (selectItems == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    // 表情点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Picks the adapter of the page on screen through current, then takes the tapped item from
        // it.
        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        // The delete icon removes text before the cursor: a whole bracketed face token if the
        // character just before it is a closing bracket, otherwise one character.
        if (emoji.getId() == R.drawable.face_del_icon) {
            int selection = messageEdt.getSelectionStart();
            String text = messageEdt.getText().toString();
            // At cursor 0 there is nothing before the cursor, so nothing is removed.
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                if ("]".equals(text2)) {
                    // Searches backward from the closing bracket. For example, with text hi[ab]
                    // and the cursor at 6, text2 is the closing bracket, start is 2, and delete(2,
                    // 6) leaves hi.
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    if (start >= 0) {
                        messageEdt.getText().delete(start, end);

                        // Returns right after removing a token, so the character-append step below
                        // does not run for that tap.
                        return;
                    }
                }
                // Runs when the character before the cursor is not a closing bracket, or when no
                // opening bracket is found before it; only that one character is deleted.
                messageEdt.getText().delete(selection - 1, selection);
            }
        }
        // Only emojis with a non-empty character are inserted; the host is told first, then the
        // face image span is appended at the end of the text, not at the cursor.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {

            if (mListener != null)
                mListener.onCorpusSelected(emoji);
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .addFace(getContext(), emoji.getId(),
                            emoji.getCharacter());
            messageEdt.append(spannableString);
        }
    }

    // 发送按钮和图片按钮切换
    private void switchSendOrImage(Editable s) {
        // Non-empty text shows sendBtn in place of imageBtn, and empty text swaps them back; each
        // view is set only if its visibility differs.
        if (!TextUtils.isEmpty(s)) {
            if (sendBtn.getVisibility() != View.VISIBLE) {
                sendBtn.setVisibility(View.VISIBLE);
            }
            if (imageBtn.getVisibility() != View.GONE) {
                imageBtn.setVisibility(View.GONE);
            }
        } else {
            if (sendBtn.getVisibility() != View.GONE) {
                sendBtn.setVisibility(View.GONE);
            }
            if (imageBtn.getVisibility() != View.VISIBLE) {
                imageBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    //隐藏键盘，返回隐藏键盘是否成功
    private boolean hiddenKeyboard(){
        // Uses the text field's window token, so it only works while the field is attached to a
        // window.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
        // Returns the result of hideSoftInputFromWindow; every caller in this class ignores it.
        return imm.hideSoftInputFromWindow(messageEdt.getWindowToken(),0);
    }

    //监听接口

    /***
     * 表情选择监听器
     */
    private OnCorpusSelectedListener mListener;

    /**
     * 表情选择监听
     *
     * @param listener
     */
    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 表情接口
     */
    public interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();
    }

    /**
     * 启动Activity，选取图片
     */
    private ChooseImageIntentListener chooseImageIntenrListener;
    /**
     * Without this listener, image taps in INTENT mode do nothing.
     */
    public void setChooseImageIntenrListener(ChooseImageIntentListener chooseImageIntenrListener){
        this.chooseImageIntenrListener = chooseImageIntenrListener;
    }

    public interface ChooseImageIntentListener{
        void startActivity();
    }

    /**
     * 点击edittext事件
     */
    private AddEditextOnClikListener addEditextOnClikListener;
    public void setAddEditextOnClikListener(AddEditextOnClikListener addEditextOnClikListener) {
        this.addEditextOnClikListener = addEditextOnClikListener;
    }

    public interface AddEditextOnClikListener {
        public void onClikListener();
    }

    /**
     * 发送按钮点击事件
     *
     */
    private SetSendBtnClickListener sendBtnClickListener;
    public void SetsendBtnClickListener(SetSendBtnClickListener sendBtnClickListener) {
        this.sendBtnClickListener = sendBtnClickListener;
    }

    public interface SetSendBtnClickListener {
        public void onClikListener();
    }

    /**
     * 语音点击事件
     */
    private RecordBtnClickListener recordBtnClickListener;
    public void setRecordBtnClickListener(RecordBtnClickListener recordBtnClickListener) {
        this.recordBtnClickListener = recordBtnClickListener;
    }

    public interface RecordBtnClickListener{
        void record(View view);
    }

    /**
     * Closes all three bottom panels and always returns false, whatever was open.
     */
    public boolean hideBottomView() {
        if (faceView.getVisibility() != View.GONE) {
            faceView.setVisibility(View.GONE);
        }
        if (imgView.getVisibility() != View.GONE) {
            imgView.setVisibility(View.GONE);
        }
        if (voiceView.getVisibility() != View.GONE) {
            voiceView.setVisibility(View.GONE);
        }
        return false;
    }

    public void clearEditTextHint(){
        messageEdt.setHint("");
    }

    public void clearEditText(){
        messageEdt.setText("");
    }

    /**
     * Returns the live Editable of the field, not a copy, so later edits show through it.
     */
    public CharSequence getEditTextContent(){
        return messageEdt.getText();
    }

    public boolean isRecording(){
        // Decided from the visibility of the two voice controls, so it is true whenever TOP mode
        // has swapped in edtSendVoiceBtn or voiceBottomBtn is visible, not only while recording.
        return edtSendVoiceBtn.getVisibility() == View.VISIBLE || voiceBottomBtn.getVisibility() == View.VISIBLE;
    }

    public void setSendBtnTextAndColor(CharSequence text,int color){
        // A null text keeps the current label.
        if (text!=null)sendBtn.setText(text);
        // A color of 0 falls back to the public_white resource, so fully transparent 0 itself can
        // never be set through this method.
        if (color==0)
            sendBtn.setTextColor(getResources().getColor(R.color.public_white));
        else
            sendBtn.setTextColor(color);
    }

    /*------------------------------显示工作区模式------------------------------*/

    public static enum Mode{
        /**
         * Each value names which of image, voice and face input the bar offers next to text;
         * setMode sets the buttons to match.
         */
        TEXT,TEXT_IMAGE,TEXT_IMAGE_VOICE,TEXT_IMAGE_VOICE_FACE
    }

    private void faceClickMethod() {
        // Restores the text-input layout that voice TOP mode may have replaced, then toggles the
        // face panel.
        hiddenKeyboard();
        //按钮变化处理
        if (voiceBtn.getVisibility() != View.VISIBLE) {
            voiceBtn.setVisibility(View.VISIBLE);
        }
        if (keyboardBtn.getVisibility() != View.GONE) {
            keyboardBtn.setVisibility(View.GONE);
        }
        if (faceBtn.getVisibility() != View.VISIBLE) {
            faceBtn.setVisibility(View.VISIBLE);
        }
        if (messageEdt.getVisibility() != View.VISIBLE) {
            messageEdt.setVisibility(View.VISIBLE);
        }
        if (messageEdtLine.getVisibility() != View.VISIBLE) {
            messageEdtLine.setVisibility(View.VISIBLE);
        }
        if (edtSendVoiceBtn.getVisibility() != View.GONE) {
            edtSendVoiceBtn.setVisibility(View.GONE);
        }
        if (imageBtn.getVisibility() != View.VISIBLE) {
            imageBtn.setVisibility(View.VISIBLE);
        }
        if (imageTextModeBtn.getVisibility() != View.GONE) {
            imageTextModeBtn.setVisibility(View.GONE);
        }
        if (sendBtn.getVisibility() != View.GONE) {
            // sendBtn is hidden first and then switchSendOrImage shows it again if the field
            // already holds text.
            sendBtn.setVisibility(View.GONE);
        }
        switchSendOrImage(messageEdt.getText());
        //视图的显示与隐藏处理
        if (faceView.getVisibility() != View.VISIBLE) {
            faceView.setVisibility(View.VISIBLE);
        }else{
            faceView.setVisibility(View.GONE);
        }
        if (imgView.getVisibility() != View.GONE) {
            imgView.setVisibility(View.GONE);
        }
        if (voiceView.getVisibility() != View.GONE) {
            voiceView.setVisibility(View.GONE);
        }
    }

    private void imageClickMethod(){
        if (faceView.getVisibility() == View.VISIBLE) {
            faceView.setVisibility(View.GONE);
        }
        if (voiceView.getVisibility() == View.VISIBLE) {
            voiceView.setVisibility(View.GONE);
        }
        // Toggles the image panel after closing the other two panels.
        if (imgView.getVisibility() == View.VISIBLE) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
        }
    }

    private void voiceClickMethod(){
        // BOTTOM only toggles voiceView and leaves the buttons alone; TOP swaps the text field and
        // face button for the hold-to-talk control and the keyboard button.
        if (voiceMode.equals(VoiceMode.BOTTOM)) {
            if (faceView.getVisibility() == View.VISIBLE) {
                faceView.setVisibility(View.GONE);
            }
            if (imgView.getVisibility() == View.VISIBLE) {
                imgView.setVisibility(View.GONE);
            }
            if (voiceView.getVisibility() == View.VISIBLE) {
                voiceView.setVisibility(View.GONE);
            } else {
                voiceView.setVisibility(View.VISIBLE);
            }
        } else {
            //按钮变化处理
            if (voiceBtn.getVisibility() != View.GONE) {
                voiceBtn.setVisibility(View.GONE);
            }
            if (keyboardBtn.getVisibility() != View.VISIBLE) {
                keyboardBtn.setVisibility(View.VISIBLE);
            }
            if (faceBtn.getVisibility() != View.GONE) {
                faceBtn.setVisibility(View.GONE);
            }
            if (messageEdt.getVisibility() != View.GONE) {
                messageEdt.setVisibility(View.GONE);
            }
            if (messageEdtLine.getVisibility() != View.GONE) {
                messageEdtLine.setVisibility(View.GONE);
            }
            if (edtSendVoiceBtn.getVisibility() != View.VISIBLE) {
                edtSendVoiceBtn.setVisibility(View.VISIBLE);
            }
            if (imageBtn.getVisibility() != View.VISIBLE) {
                imageBtn.setVisibility(View.VISIBLE);
            }
            if (imageTextModeBtn.getVisibility() != View.GONE) {
                imageTextModeBtn.setVisibility(View.GONE);
            }
            if (sendBtn.getVisibility() != View.GONE) {
                sendBtn.setVisibility(View.GONE);
            }
            //视图的显示与隐藏处理
            if (faceView.getVisibility() != View.GONE) {
                faceView.setVisibility(View.GONE);
            }
            if (imgView.getVisibility() != View.GONE) {
                imgView.setVisibility(View.GONE);
            }
            if (voiceView.getVisibility() != View.GONE) {
                voiceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses the TOP voice swap: the text field comes back, keyboardBtn hides and voiceBtn
     * returns.
     */
    private void keyboardClickMethod() {
        if (voiceBtn.getVisibility() != View.VISIBLE) {
            voiceBtn.setVisibility(View.VISIBLE);
        }
        if (keyboardBtn.getVisibility() != View.GONE) {
            keyboardBtn.setVisibility(View.GONE);
        }
        // The face button comes back unless the mode is TEXT_IMAGE_VOICE, which has no faces;
        // while currentMode is null the face button is shown.
        if (currentMode != Mode.TEXT_IMAGE_VOICE && faceBtn.getVisibility() != View.VISIBLE) {
            faceBtn.setVisibility(View.VISIBLE);
        }
        if (messageEdt.getVisibility() != View.VISIBLE) {
            messageEdt.setVisibility(View.VISIBLE);
        }
        if (messageEdtLine.getVisibility() != View.VISIBLE) {
            messageEdtLine.setVisibility(View.VISIBLE);
        }
        if (edtSendVoiceBtn.getVisibility() != View.GONE) {
            edtSendVoiceBtn.setVisibility(View.GONE);
        }
        if (imageBtn.getVisibility() != View.VISIBLE) {
            imageBtn.setVisibility(View.VISIBLE);
        }
        if (imageTextModeBtn.getVisibility() != View.GONE) {
            imageTextModeBtn.setVisibility(View.GONE);
        }
        if (sendBtn.getVisibility() != View.GONE) {
            sendBtn.setVisibility(View.GONE);
        }
        // sendBtn or imageBtn is then chosen from whether the field already holds text.
        switchSendOrImage(messageEdt.getText());
        if (faceView.getVisibility() != View.GONE) {
            faceView.setVisibility(View.GONE);
        }
        if (imgView.getVisibility() != View.GONE) {
            imgView.setVisibility(View.GONE);
        }
        if (voiceView.getVisibility() != View.GONE) {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * Null until setMode is called; read by the text watcher and keyboardClickMethod.
     */
    private Mode currentMode;
    public void setMode(FaceRelativeLayout.Mode mode){
        // A null mode is ignored, leaving the buttons and currentMode as they were.
        if (mode!=null){
            if (mode.equals(FaceRelativeLayout.Mode.TEXT)){
                sendBtn.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.GONE);
                imageTextModeBtn.setVisibility(View.GONE);
                faceBtn.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.GONE);
            }else if (mode.equals(FaceRelativeLayout.Mode.TEXT_IMAGE)){
                sendBtn.setVisibility(View.VISIBLE);
                imageTextModeBtn.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.GONE);
                faceBtn.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.GONE);
            }else if (mode.equals(FaceRelativeLayout.Mode.TEXT_IMAGE_VOICE)){
                voiceBtn.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.VISIBLE);
                imageTextModeBtn.setVisibility(View.GONE);
                faceBtn.setVisibility(View.GONE);
            }else if (mode.equals(FaceRelativeLayout.Mode.TEXT_IMAGE_VOICE_FACE)){
                faceBtn.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.VISIBLE);
                imageTextModeBtn.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.VISIBLE);
            }
            // Every mode change closes all bottom panels, so no panel stays open for a button that
            // may now be hidden.
            if (faceView.getVisibility() != View.GONE) {
                faceView.setVisibility(View.GONE);
            }
            if (imgView.getVisibility() != View.GONE) {
                imgView.setVisibility(View.GONE);
            }
            if (voiceView.getVisibility() != View.GONE) {
                voiceView.setVisibility(View.GONE);
            }
            // Stored last, after the buttons are set, for later text and keyboard handling.
            currentMode = mode;
        }
    }

    public static enum VoiceMode{
        TOP,BOTTOM
    }
    public void setVoiceMode(VoiceMode voiceMode){
        // Read on the next voice-button tap; the current layout is not changed right away.
        this.voiceMode = voiceMode;
    }

    public static enum ImageMode{
        INTENT,BOTTOM
    }
    public void setImageMode(ImageMode imageMode){
        // Read on the next image-button tap; an open image panel stays open.
        this.imageMode = imageMode;
    }

}
