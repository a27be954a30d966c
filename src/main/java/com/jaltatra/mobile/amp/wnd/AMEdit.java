/*
 * Keeps an Android text field in step with a native runtime that models the field as a window.
 * Typing, deletion, Enter, focus and selection are turned into messages posted through
 * NDKAppFunction to the VM named by the parent ContainerView's thread-id tag, and text and
 * selection snapshots go to MobServiceApp.setViewStatus through the reused comobj.
 * beforeTextChanged records the edited range and afterTextChanged, onEndBatchEdit or
 * onFocusChanged turns it into key messages. m_bSetTextChanged marks changes made by the program
 * so these callbacks and both input filters do not report them as typing. Init must run before use
 * and Release before the view is dropped or cached for reuse.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The class is its own TextWatcher, registered in every constructor, and its own InputFilter,
 * installed by Init and again wherever m_bSetFilter is true; mask edits depend on that filter to
 * send each typed character to the native check.
 */
public class AMEdit extends EditText implements TextWatcher, InputFilter
{
	public final static boolean DEBUG = true;
	private static boolean m_bChangeViewLevel = false;
	// for spin view
	private ArrayList<View> m_LayView = new ArrayList<View>();
	/**
	 * Set to the first entry of m_LayView by UpdateSpinView, or directly by SetSpinButton; it is
	 * only read for padding calculations in those two methods.
	 */
	private View m_hSpinView;// image button for spin
	/**
	 * Raised by beforeTextChanged and cleared by afterTextChanged, so a change that arrives
	 * without a preceding beforeTextChanged is ignored apart from clearing m_bSetTextChanged.
	 */
	private boolean m_bKeyEnter = false;

	/**
	 * Range removed from a mask edit, packed into the back-key message by sendBackKey and reset to
	 * zero right after it is sent.
	 */
	private int m_nDelStartPos = 0;
	private int m_nDelEndPos = 0;

	public WindowActionProvider m_hWndActProvider;
	private WindowActionProvider.TouchMessager m_hTouchMsg = null;

	/**
	 * When true, Release keeps comobj and the spin view list object so the view can be initialised
	 * again with Init; otherwise both are set to null.
	 */
	public boolean m_IsCache;
	public boolean m_IsUsed;

	// //////////////////////attribute/////////////////////////////////////
	public enum EonButtonPos
	{
		NONE, BUTTONLEFT, BUTTONRIGHT;
	}

	private EonButtonPos m_pSpinAlign = EonButtonPos.BUTTONRIGHT;
	// alignment
	public enum EonTextAlign
	{
		TEXTLEFT, TEXTCENTER, TEXTRIGHT;
	}

	// input type
	public enum EonEditInputType
	{
		NORMAL, UPPERCASE, LOWERCASE, NUMBER;
	}

	public enum EonFontType
	{
		;
	}

	// show type
	public enum EonShowType
	{
		NORMAL, PASSWORD;
	}

	// vertical alignment
	public enum EonTextVerticalAlign
	{
		TEXTTOP, TEXTVCENTER, TEXTBOTTOM;
	}

	private boolean m_bEnableScroll = true;
	private boolean m_bInit = false;
	public boolean m_bEnable = true;
	public boolean m_bShowBorder = false;
	public int m_iBorderWeight;
	public float m_fFontSize;
	public String m_strFontName;
	public int m_eFontTypeface;
	public int m_nTextColor = Color.BLACK;
	public int m_nBorderColor = Color.BLACK;
	public int m_nBackgroundColor = Color.WHITE;
	public int m_iSelStart;
	public int m_iSelEnd;
	public int m_iMaxLength;
	public EonButtonPos m_eButtonPos = EonButtonPos.NONE;
	public EonTextAlign m_eTextAlign = EonTextAlign.TEXTLEFT;
	public EonEditInputType m_eInputType = EonEditInputType.NORMAL;
	/**
	 * -1 means no custom keyboard type; 0 and 1 force setCharType to NORMAL and NUMBER no matter
	 * what type the caller asks for.
	 */
	public int m_eCustomInputType = -1;

	public EonShowType m_eShowType = EonShowType.NORMAL;
	public AMWindow.EonCtrlType m_eEditCtrlType = AMWindow.EonCtrlType.SINGLELINEEDIT;
	public EonTextVerticalAlign m_vTextVerticalAlign = EonTextVerticalAlign.TEXTTOP;
	/**
	 * One report object is reused for every status report; each report overwrites bStatus, iType
	 * and the fields for that type before passing it to setViewStatus.
	 */
	public MobServiceApp.CAmpEditObject comobj = MobServiceApp.Instance().new CAmpEditObject();
	public ContainerView m_hParentView = null;
	private boolean m_bCanCheckFocus = true;
	private boolean m_bLastCanCheckFocus = true;
	/**
	 * True while the program, not the user, is changing the text; afterTextChanged, filter,
	 * checkInput and APPLengthFilter all check it so such changes are neither reported as keys nor
	 * rejected.
	 */
	public boolean m_bSetTextChanged = false;// flag set text is changed
	/**
	 * Cleared around super.setText so the selection moves caused by the program writing text are
	 * not stored or reported, unless the stored selection would lie past the new end.
	 */
	private boolean m_bNeedUpdateSel = true;
	// ///////////////////////////////////////////
	private static HashMap<String, Integer> m_KeyMap = new HashMap<String, Integer>();
	public static final String EDITTAG = "EONEDIT";
	/**
	 * Start, inserted count and replaced count of the last change, copied from beforeTextChanged;
	 * afterTextChanged reads them to cut the inserted text out of the new content and resets them
	 * to zero.
	 */
	private int m_iIndexStart;
	private int m_iCharCount;
	private int m_iSelCount;
	private String m_strLastText;
	/**
	 * True while an input method composing region is still open, so its text is held back and sent
	 * as keys only when the batch edit ends or focus is lost.
	 */
	private boolean m_bIsCandidate;
	private boolean m_bIsEnterTxtChange;
	/**
	 * Set only by setTextChanged and cleared only by Init, so after the first edit every focus
	 * change sends the full text again.
	 */
	private boolean m_bTextChanged;
	private String m_strOriText;
	private int m_iCornerRadius;
	private boolean m_bReadOnly = false;
	private boolean m_bIsInSetText = false;
	/**
	 * True when this object must stay in the filter list (upper or lower case input, or a mask
	 * edit); every place that rebuilds the filters checks it before adding APPLengthFilter.
	 */
	private boolean m_bSetFilter = false;
	/**
	 * Set by a non-mask DEL key or a detected deletion, then consumed by sendBackKey, which clears
	 * it before posting.
	 */
	private boolean m_bNeedSendBackKey = false;
    /**
     * Set by setSelectEx(0, -1) and setSelectAll; onTouchEvent uses it to make the next touch
     * select all text and clears it when the finger lifts.
     */
    private boolean m_bSelectAll = false;

	// 事件接口  用于存放函数的
	public OnKeyEventListener mOnKeyEventListener;
	public OnMouseEventListener mOnMouseEventListener;

	/**
	 * The touch messenger stays null and m_bInit stays false until Init runs, so no touch
	 * forwarding or selection reports happen before that.
	 */
	public AMEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_hWndActProvider = null;
		m_hTouchMsg = null;
		addTextChangedListener(this);
		m_IsCache = false;
		m_IsUsed = false;
	}

	public AMEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_hWndActProvider = null;
		m_hTouchMsg = null;
		addTextChangedListener(this);
		m_IsCache = false;
		m_IsUsed = false;
	}

	/**
	 * The provider is kept, but no TouchMessager is created here; Init creates one from the
	 * provider it is given.
	 */
	public AMEdit(Context context, WindowActionProvider WndActProvider)
	{
		super(context);
		m_hTouchMsg = null;
		m_hWndActProvider = WndActProvider;
		addTextChangedListener(this);
		m_IsCache = false;
		m_IsUsed = false;		
	}

	/**
	 * The soft keyboard is hidden only if this view has focus, because hideSoftInputFromWindow
	 * acts on this view's window token.
	 */
	public void Release(){
		if (MobServiceApp.Instance().getMainActivity().getCurrentFocus() == this || hasFocus())
		{
            showKeyboard(false);
		} //强制隐藏软键盘      
		
		m_LayView.clear();
		// The spin list is cleared in both cases; only a non-cached view also loses comobj and the
		// list object, so a non-cached view must not be given spin views or reports after this.
		if(!m_IsCache){
			comobj = null;
			m_LayView = null;
		}
		if(m_eShowType == EonShowType.PASSWORD){
			super.setTransformationMethod(null);
		}
		this.setTypeface(null);
		m_hWndActProvider = null;
		m_hTouchMsg = null;
		m_hParentView = null;
		m_hSpinView = null;
		mOnKeyEventListener = null;
        mOnMouseEventListener = null;
	}
	
	public void setParentView(ContainerView view)
	{
		m_hParentView = view;
	}

	public ContainerView getParentView()
	{
		return m_hParentView;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// function:init
	// /////////////////////////////////////////////////////////////////////////////
	public void Init(WindowActionProvider WndActProvider)
	{
		// Init resets every attribute and flag to its default, builds a TouchMessager bound to the
		// provider, clears the text and the spin views, and sets the default input type, so it can
		// be called again on a cached view before reuse.
		m_hWndActProvider = WndActProvider;
		// TouchMessager is an inner class of WindowActionProvider, so it is created through the
		// provider instance and also told which provider it serves.
		m_hTouchMsg = m_hWndActProvider.new TouchMessager();
		m_hTouchMsg.winProvider = m_hWndActProvider;
		m_fFontSize = this.getTextSize();
		this.setPadding(0, 0, 0, 0);
		comobj = MobServiceApp.Instance().new CAmpEditObject();
		m_iMaxLength = 0;
		m_bEnable = true;
		m_bShowBorder = false;
		m_iBorderWeight = 0;
		m_fFontSize = 0;
		m_nTextColor = Color.BLACK;
		m_nBorderColor = Color.BLACK;
		m_nBackgroundColor = Color.WHITE;
		m_iSelStart = 0;
		m_iSelEnd = 0;
		m_strFontName = "";
		m_eFontTypeface = 0;

		m_eButtonPos = EonButtonPos.NONE;
		m_eTextAlign = EonTextAlign.TEXTLEFT;
		m_eInputType = EonEditInputType.NORMAL;
		m_eShowType = EonShowType.NORMAL;
		m_eEditCtrlType = AMWindow.EonCtrlType.SINGLELINEEDIT;

		m_hParentView = null;

		m_bNeedSendBackKey = false;
		m_bKeyEnter = false;
		m_hSpinView = null;
		m_pSpinAlign = EonButtonPos.BUTTONRIGHT;
		m_bEnableScroll = true;
		m_bInit = true;
		
		m_bCanCheckFocus = true;
		m_bLastCanCheckFocus = true;
		this.m_iIndexStart = 0;
		this.m_iCharCount = 0;
		this.m_iSelCount = 0;
		this.m_strLastText = "";
		this.m_bIsCandidate = false;
		this.m_bIsEnterTxtChange = false;
		this.m_bTextChanged = false;
		this.m_bSetTextChanged = false;
		this.m_bNeedUpdateSel = true;
		this.m_strOriText = "";
		this.m_iCornerRadius = 0;
		this.m_bReadOnly = false;
		m_bChangeViewLevel=false;
		this.m_bIsInSetText = false;
		this.m_bSetFilter = false;
		m_bSelectAll=false;
		m_LayView.clear();
		this.setFontColor(Color.BLACK);
		this.setGravity(Gravity.LEFT | Gravity.TOP);
		super.setEnabled(true);
		super.setVisibility(VISIBLE);
		super.setText("");
		DisableAllSpin(false);
		this.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
		this.setLongClickable(true);
		this.setClickable(true);
		// Only this object filters at first; APPLengthFilter is added later by setMaxLength,
		// setReadonly, setCtrlType or setCharType when a maximum length is set.
		this.setFilters(new InputFilter[]{this});
		
		// key codes sent to the native side for typed characters
		if (m_KeyMap.isEmpty())
		{
			// The map is static, so it is filled once and shared by every instance; full-width
			// punctuation maps to the same code as its ASCII form, for example both "(" and "（"
			// give 57.
			m_KeyMap.put(" ", 32);
			m_KeyMap.put("!", 49);
			m_KeyMap.put("！", 49);
			m_KeyMap.put("@", 50);
			m_KeyMap.put("#", 51);
			m_KeyMap.put("$", 52);
			m_KeyMap.put("%", 53);
			m_KeyMap.put("^", 54);
			m_KeyMap.put("&", 55);
			m_KeyMap.put("*", 56);
			m_KeyMap.put("(", 57);
			m_KeyMap.put("（", 57);
			m_KeyMap.put(")", 48);
			m_KeyMap.put("）", 48);
			m_KeyMap.put("~", 192);
			m_KeyMap.put("`", 192);
			m_KeyMap.put("、", 192);
			m_KeyMap.put("-", 189);
			m_KeyMap.put("_", 189);
			m_KeyMap.put("+", 187);
			m_KeyMap.put("=", 187);
			m_KeyMap.put("|", 220);
			m_KeyMap.put("\\", 220);
			m_KeyMap.put("[", 219);
			m_KeyMap.put("{", 219);
			m_KeyMap.put("]", 221);
			m_KeyMap.put("}", 221);
			m_KeyMap.put(";", 186);
			m_KeyMap.put(":", 186);
			m_KeyMap.put("；", 186);
			m_KeyMap.put("：", 186);
			m_KeyMap.put("'", 222);
			m_KeyMap.put("\"", 222);
			m_KeyMap.put("＂", 222);
			m_KeyMap.put(",", 188);
			m_KeyMap.put("，", 188);
			m_KeyMap.put("<", 188);
			m_KeyMap.put(".", 190);
			m_KeyMap.put("。", 190);
			m_KeyMap.put(">", 190);
			m_KeyMap.put("/", 191);
			m_KeyMap.put("?", 191);
			m_KeyMap.put("？", 191);
		}
	}

	public interface OnKeyEventListener {
		public void onKeyEvent(View view, int keyCode, int keyAction);
	}
	
	public interface OnMouseEventListener {
		public void onLButtonDown(View view, int x, int y);
		
		public void onLButtonUp(View view, int x, int y);
		
		public void onMouseMove(View view, int x, int y);
	}
	
	/**
	 * Sets the key event listener.
	 */
	public void setOnKeyEventListener(OnKeyEventListener l) {
		mOnKeyEventListener = l;
	}

	/**
	 * Digits and ASCII letters return the code of their upper-case form, so 'a' and 'A' both give
	 * 65 and '7' gives 55; other characters are looked up in m_KeyMap, and any character not found
	 * gives 10000.
	 */
	public int GetKeyValue(char character)
	{
		if ((character >= '0' && character <= '9') || ((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z')))
		{
			return Character.toUpperCase(character);
		}
		String tmp = String.valueOf(character);
		if (m_KeyMap.get(tmp) != null)
		{
			return m_KeyMap.get(tmp);
		}
		return 10000;
	}

	/**
	 * Sets the mouse event listener.
	 */
	public void setOnMouseEventListener(OnMouseEventListener l) {
		mOnMouseEventListener = l;
	}
	 
	@Override
	public void onEndBatchEdit() {
		// A batch edit that ends with no text change inside it while a composition is pending
		// means the input method has finished composing, so the composed range is reported as keys
		// here.
		if(!this.m_bIsEnterTxtChange && this.m_bIsCandidate ){
			log("onEndBatchEdit trackKeyEvent");
			this.m_bIsCandidate = false;
			Editable oriText = getText();
			// The recorded range is checked against the current length, because the text may have
			// shrunk since beforeTextChanged stored it.
			if(this.m_iIndexStart>=0 && this.m_iCharCount>=0 && oriText.length()>=(m_iIndexStart+m_iCharCount)){
				CharSequence cs = oriText.subSequence(this.m_iIndexStart, this.m_iIndexStart + this.m_iCharCount);
				setTextChanged();
				TrackKeyEvent(cs);
			}
		}
		this.m_bIsEnterTxtChange = false;		
	}
	
	/**
	 * A spin view added while the field is read-only or disabled is disabled at once, matching
	 * what DisableAllSpin would have done.
	 */
	public void AddSpinView(View v)
	{
		m_LayView.add(v);
		if(m_bReadOnly || !m_bEnable){
			v.setEnabled(false);
		}
	}
	
	public void RemoveSpinView(View v)
	{
		m_LayView.remove(v);
	}
	
	/**
	 * Padding keeps the text clear of the first spin view. For example, with width 200 and a spin
	 * view at x 170, x is past the middle, so right padding becomes 200 - 170 + 1 = 31; a spin
	 * view at x 0 of width 24 gives left padding 25.
	 */
	public void UpdateSpinView()
	{
		if (IsSpinViewsVisible())
		{
			m_hSpinView = m_LayView.get(0);
			int width = getWidth();
			int x = (int) (m_hSpinView.getX());
			int w = m_hSpinView.getWidth();
			// Before layout, widths are still zero, so the sizes are taken from the layout
			// parameters; a multi-line edit sits in a FrameLayout, other edits in a ContainerView.
			if (width <= 0 || w <= 0)
			{
				if ( m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT) {
					width = ((FrameLayout.LayoutParams) this.getLayoutParams()).width;
				} else {
					width = ((ContainerView.LayoutParams) this.getLayoutParams()).width;
				}
				ContainerView.LayoutParams lp = (ContainerView.LayoutParams) m_hSpinView.getLayoutParams();
				if (lp != null)
				{
					x = lp.x;
					w = lp.w;
				}
			}

			if (x > width / 2)
			{
				this.setPadding(3, 0, width - x + 1, 0);
			}
			else
			{
				this.setPadding(x + w + 1, 0, 3, 0);
			}
		}
		else
		{
			this.setPadding(3, 0, 3, 0);
		}
	}

	public void DisableAllSpin(boolean flag)
	{
		Iterator<View> iter = m_LayView.iterator();
		while (iter.hasNext())
		{
			View view = iter.next();
			view.setEnabled(!flag);
		}
	}
	
	/**
	 * True as soon as one spin view is VISIBLE; an empty list gives false.
	 */
	public boolean IsSpinViewsVisible()
	{
		Iterator<View> iter = m_LayView.iterator();
		while (iter.hasNext())
		{
			View view = iter.next();
			if (view.getVisibility() == View.VISIBLE)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * x and y must be in the parent's coordinates, because each spin view's getX and getY are
	 * compared directly; onTouchEvent converts its local point by adding this view's own position.
	 */
	public boolean InSpinView(int x, int y)
	{
		Iterator<View> iter = m_LayView.iterator();
		while (iter.hasNext())
		{
			View view = iter.next();
			int x0 = (int) view.getX();
			int y0 = (int) view.getY();
			if (x >= x0 && y >= y0
					&& x <= x0 + view.getWidth()
					&& y <= y0 + view.getHeight())
			{
				return true;
			}
		}
		return false;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		//是否禁用
    	View parent = m_hParentView;
		// Walks up from the ContainerView to the desktop window; any disabled ancestor on the way
		// makes the touch go unhandled.
		if (parent != null) {
			while (parent != null && parent != m_hWndActProvider.GetDesktopWindow()) {
				parent = (View) parent.getParent();
				if (parent != null && !parent.isEnabled()) {
					return false;
				}
			}
		}
    	int x = (int)event.getX();
    	int y = (int)event.getY();
    	//判断是否在spin view内，是的话不处理
    	if(IsSpinViewsVisible() && InSpinView(x+(int)getX(), y+(int)getY())){
			// A touch on a visible spin view is passed only to the touch messenger and false is
			// returned, so the text field itself neither moves the caret nor claims the touch.
			if (m_hTouchMsg != null) {
				m_hTouchMsg.onTouch(this, event);
			}
    		return false;
    	}
    	
    	// Turning on select-all-on-focus just before the base class handles ACTION_DOWN makes that
    	// touch select the whole text; it is turned off again on ACTION_UP so later touches behave
    	// normally.
    	if(m_bSelectAll && event.getAction() == MotionEvent.ACTION_DOWN){
    		this.setSelectAllOnFocus(true);
    	}
    	// Read-only fields skip the base handling, so a touch places no caret and opens no
    	// selection, but it is still forwarded to the touch messenger and reported as handled.
    	if(!m_bReadOnly){
    		super.onTouchEvent(event);
    	}
    	if(m_bSelectAll && event.getAction() == MotionEvent.ACTION_UP){
			m_bSelectAll=false;
    		this.setSelectAllOnFocus(false);
    	}
		if (m_hTouchMsg != null) {
			m_hTouchMsg.onTouch(this, event);
		}
    	return true;
    }

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {

		super.onSelectionChanged(selStart, selEnd);
		// The selection is stored when updates are allowed, or when the stored selection lies past
		// the new end, which happens after text shrinks during setText.
		if (m_bNeedUpdateSel || this.m_iSelEnd > selEnd || this.m_iSelStart > selEnd) {
			// In a mask edit, a caret collapsing onto either end of the stored selection is
			// ignored, so a selection kept for the native mask logic is not overwritten by a plain
			// caret move.
			if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK && selStart == selEnd && (selStart == this.m_iSelStart || selStart == this.m_iSelEnd)){					
				return;
			}
			this.m_iSelStart = selStart;
			this.m_iSelEnd = selEnd;

			if (comobj != null) {
				comobj.bStatus = true;
				comobj.iType = 4;
				comobj.iSelStart = this.m_iSelStart;
				comobj.iSelEnd = this.m_iSelEnd;
				// Reports use iType 4 with the selection bounds and are sent only after Init.
				if (m_bInit) {
					MobServiceApp.Instance().setViewStatus(this.getParentView(),
							comobj);
				}
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// s is the text before the change; after is the number of characters to be inserted at
		// start and count the number replaced, so afterTextChanged can take the inserted slice
		// from the new text.
		m_bKeyEnter = true;
		m_bIsEnterTxtChange = true;
		this.m_strOriText = s.toString();
		m_iIndexStart = start;
		m_iCharCount = after;
		m_iSelCount = count;
	}

	/**
	 * One earlier value is saved so revertCanCheckStatus can restore it; two nested calls lose the
	 * outer value.
	 */
	public void setCanCheckFocus(boolean flag)
	{
		m_bLastCanCheckFocus = m_bCanCheckFocus;
		m_bCanCheckFocus = flag;
	}

	public void revertCanCheckStatus()
	{
		m_bCanCheckFocus = m_bLastCanCheckFocus;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus while a composition is pending sends the composed text as keys, because no
		// later batch end may arrive for this field.
		if(!focused && m_bIsCandidate ){
			log("onFocuschange trackKeyEvent");
			this.m_bIsCandidate = false;
			Editable oriText = getText();
			if(this.m_iIndexStart>=0 && this.m_iCharCount>=0 && oriText.length()>=(m_iIndexStart+m_iCharCount)){
				CharSequence cs = oriText.subSequence(this.m_iIndexStart, this.m_iIndexStart + this.m_iCharCount);
				setTextChanged();
				TrackKeyEvent(cs);
			}
		}
		// Once any edit has been made, every focus change reports the full text with iType 1.
		if (m_bTextChanged)
		{
			comobj.bStatus = true;
			comobj.iType = 1;
			comobj.strText = this.getText().toString();
			MobServiceApp.Instance().setViewStatus(this.getParentView(), comobj);
		}
		if (focused)
		{
			// On gaining focus, the ContainerView's parent is redrawn.
			View c = (View) getParentView().getParent();
			if (c != null)
			{
				c.invalidate();
			}
		}
	}

	public boolean isEditMask(){		
		return m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK;		
	}
	
	@Override
	public boolean onTextContextMenuItem(int id){		
		// For mask edits, cut and paste start from a caret at position 0, so the base action never
		// works on a user selection; the mask change then goes through filter.
		if (isEditMask()) {			
			if (android.R.id.paste == id) {
				setSelection(0, 0);
			}
			else if (android.R.id.cut == id) {
				setSelection(0, 0);
			}
		}			
		return super.onTextContextMenuItem(id);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// A view with no ContainerView parent has no VM to notify, so changes are ignored
		// entirely.
		if (this.getParentView() == null)
		{
			return;
		}
		// A change not announced through beforeTextChanged only clears the program-change flag.
		if (!m_bKeyEnter)
		{
			this.m_bSetTextChanged = false;
			return;
		}
		m_bKeyEnter = false;

		CharSequence cs = null;
		/************ 判断输入法是否处于候选状态 ****************************/
		Object[] spans = this.getText().getSpans(0, this.getText().length(), Object.class);
		int iStart = 0;
		int iEnd = 0;
		// Composing regions are found by looking for "ComposingText" in each span's toString; a
		// non-empty one marks the change as still being composed.
		for (int ix = 0; ix < spans.length; ++ix) {
			if (spans[ix].toString().indexOf("ComposingText") > 0) {
				iStart = this.getText().getSpanStart(spans[ix]);
				iEnd = this.getText().getSpanEnd(spans[ix]);
				if(iEnd - iStart > 0){
					this.m_bIsCandidate = true;
				}
			}
		}
		// Nothing inserted, not a program change and no composition: this is a deletion. It is
		// handled separately, and all the recorded range state is reset before returning.
		if(m_iCharCount<=0 && !this.m_bSetTextChanged && !this.m_bIsCandidate){
			this.m_bIsCandidate = false;
			// Only shrinking text counts. An emptied field is reported, and a back key is sent
			// below.
			if(this.m_strOriText.length()>this.getText().length()){
				if(this.getText().length()<=0){
					setTextChanged();
					m_bNeedSendBackKey = true;
					View v = (View) this.getParentView().getParent();
					if (v != null) {
						v.invalidate();
					}
				}else {
					// Prefix before and suffix after the removed range; for "abcd" with start 1
					// and one replaced character they are "a" and "cd".
					String str1 = this.m_strOriText.substring(0, m_iIndexStart);
					String str2 = this.m_strOriText.substring(m_iIndexStart + this.m_iSelCount);
					if (this.m_strOriText.contains(this.getText().toString()) || (this.m_strOriText.startsWith(str1) && this.m_strOriText.endsWith(str2))) {
						// A mask edit sends the removed range with the back key, then asks the
						// native side to check that deletion against the old text; other edits
						// report the new text and send a plain back key.
						if (this.m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK) {						
							m_nDelStartPos = m_iIndexStart;						
							m_nDelEndPos = m_iIndexStart + this.m_iSelCount;
							sendBackKey();
							doDeleteChar(m_strOriText, m_iIndexStart, m_iIndexStart + this.m_iSelCount);							 
						} 
						else {
							setTextChanged();
							m_bNeedSendBackKey = true;	
						}
					}
				}
			}
			if (m_bNeedSendBackKey) {
				sendBackKey();
			}
			this.m_iIndexStart = 0;
			this.m_iCharCount = 0;
			this.m_iSelCount = 0;
			this.m_bSetTextChanged = false;
			return;
		}
		
		boolean bTrackKey = false;
		// Outside a mask edit, a change with no composing region is treated as finished, even if
		// an earlier change had started a composition.
		if (this.m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK && (iEnd-iStart<=0 && !this.m_bSetTextChanged)) {
			this.m_bIsCandidate = false;
		}

		// Finished user input in a non-mask edit takes the inserted slice, for example "xy" typed
		// at 3 gives text[3..5], so it can be sent as key messages.
		if( !this.m_bIsCandidate && !this.m_bSetTextChanged && this.m_iIndexStart>=0 && this.m_iCharCount>=0 && s.length()>=(m_iIndexStart+m_iCharCount) && this.m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK ){
			cs = s.subSequence(this.m_iIndexStart, this.m_iIndexStart + this.m_iCharCount);
			bTrackKey = true;
			if(this.m_bSetTextChanged && this.m_strLastText.compareTo(s.toString()) == 0){
				bTrackKey = false;
			}
		}
		if(!this.m_bIsCandidate){
			m_iIndexStart = 0;
			m_iCharCount = 0;
			this.m_iSelCount = 0;
		}
		// Every user change is reported as text before the key messages are posted.
		if( !this.m_bSetTextChanged )
		{
				setTextChanged();
		}
		if( bTrackKey && this.m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK){
			// action down and up
			TrackKeyEvent(cs);
		}

		if( m_bNeedSendBackKey)
		{
			sendBackKey();
		}
		this.m_bSetTextChanged = false;
	}

	/**
	 * Reports the full text and stored selection with iType 1; m_bTextChanged stays set so
	 * onFocusChanged reports again later.
	 */
	public void setTextChanged()
	{
		m_bTextChanged = true;
		if(comobj != null){
			comobj.bStatus = true;
			comobj.iType = 1;
			comobj.iSelStart = this.m_iSelStart;
			comobj.iSelEnd = this.m_iSelEnd;
			comobj.strText = getText().toString();
			MobServiceApp.Instance().setViewStatus(this.getParentView(), comobj);
		}
	}

	/**
	 * Posts only the content-change command to the ContainerView's parent, with no key messages;
	 * Cut, clearText and replaceSelection use it after changes made by the program.
	 */
	public void TrackChangeEvent(){
		View hParent = getParentView();
		if (hParent == null)
		{
			return;
		}
		// The VM id comes from the parent view's tag stored under ContainerView.Tag_ThreadID;
		// Long.valueOf throws if that tag is missing or not a number.
		long vmID = Long.valueOf(String.valueOf(hParent.getTag(ContainerView.Tag_ThreadID)));
		int hView = 0;
		int hParentView = 0;
		
		if (hParent != null)
		{
			
			View c = (View) hParent.getParent();
			// hashCode values of the ContainerView and of its parent identify the control and its
			// owner in the posted messages; the command's handle word keeps only the low 16 bits.
			hView = hParent.hashCode();
			if (c != null)
			{
				hParentView = c.hashCode();
			}

		}
		NDKAppFunction.JavaPostThreadMessage(vmID, hParentView,
				WindowsMacroDef.WM_COMMAND, 0x3000000 | (hView & 0x0000FFFF) , hView, 0, 0);
	}
	
	/**
	 * During a program change only the content-change command is posted; otherwise each character
	 * becomes key down, command, char and key up, in that order.
	 */
	public void TrackKeyEvent(CharSequence chs)
	{
		View hParent = this.getParentView();
		if (hParent == null)
		{
			return;
		}
		
		long vmID = Long.valueOf(String.valueOf(hParent.getTag(ContainerView.Tag_ThreadID)));
		int hParentView = 0;
		int hView = 0;
		if (hParent != null)
		{
			View c = (View) hParent.getParent();
			hView = hParent.hashCode();
			if (c != null)
			{
				hParentView = c.hashCode();
			}
		}
		
		// message ids: 256 key down, 257 key up, 258 char, 273 content change
		if(m_bSetTextChanged){
			NDKAppFunction.JavaPostThreadMessage(vmID, hParentView,
					WindowsMacroDef.WM_COMMAND, 0x3000000 | (hView & 0x0000FFFF) , hView, 0, 0);
			return;
		}
		// Text of 10 or more characters, such as a long composed or pasted string, posts no
		// messages at all.
		if (chs.length() < 10 ) {
			for(int i =0; i < chs.length(); ++i){
				char ch = chs.charAt(i);
				int keyValue = GetKeyValue(ch);
				
				NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_KEYDOWN, keyValue, 0, 0, 0);				
				NDKAppFunction.JavaPostThreadMessage(vmID, hParentView, WindowsMacroDef.WM_COMMAND, 0x3000000 | (hView & 0x0000FFFF) , hView, 0, 0);
				NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_CHAR, ch, 0, 0, 0);
				NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_KEYUP, keyValue, 0, 0, 0);
				if (m_eShowType != EonShowType.PASSWORD)
					log("KeyEvent__"+String.format("%s - %d",ch,keyValue));
			}			
		}
		
	}

	public void log(String logStr){
		if(DEBUG){
			Log.i(EDITTAG, logStr);
		}
	}
	
	/**
	 * The flag is cleared first so afterTextChanged does not send a second back key; the message
	 * order is key down with the packed range, command, then char 8.
	 */
	protected void sendBackKey() {
		m_bNeedSendBackKey = false;
		View hParent = getParentView();
		long vmID = Long.valueOf(String.valueOf(hParent.getTag(ContainerView.Tag_ThreadID)));
		int hParentView = 0;
		int hView = 0;
		
		if (hParent != null)
		{
			View c = (View) hParent.getParent();
			hView = hParent.hashCode();
			if (c != null)
			{
				hParentView = c.hashCode();
			}

		}
		// the deleted range is packed as start << 16 | end
		NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_KEYDOWN, WindowsMacroDef.VK_BACK,
				(m_nDelEndPos & 0x0000FFFF) | (m_nDelStartPos & 0x0000FFFF) << 16, 0, 0);
		// For example, start 3 and end 5 were packed as (3 << 16) | 5 = 196613; both are reset so
		// the next back key reports an empty range unless a new one is set.
		m_nDelStartPos = 0;
		m_nDelEndPos = 0;
		NDKAppFunction.JavaPostThreadMessage(vmID, hParentView, WindowsMacroDef.WM_COMMAND, 0x3000000 | (hView & 0x0000FFFF) , hView, 0, 0);
		NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_CHAR, 8, 0, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		ContainerView hParent = getParentView();
		if (hParent == null)
		{
			return true;
		}
		boolean flags = true;
		this.m_bSetTextChanged = false;
		// In a mask edit the base class never sees DEL, so the text does not change here; the back
		// key goes out with the range currently stored and the deletion of the selection is
		// checked natively. Other edits let the base class delete and send the back key from
		// afterTextChanged.
		if (keyCode == KeyEvent.KEYCODE_DEL)
		{
			if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
				sendBackKey();
				doDeleteChar(getSelectionStart(), getSelectionEnd());				
			}
			else {								
				m_bNeedSendBackKey = true;
				flags = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			flags = super.onKeyDown(keyCode, event);			
		}
		
		// Enter posts only a key-down to the ContainerView after the base class has handled the
		// key; single-line edits normally turn it into an editor action.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{			
			View hP = getParentView();
			long vmID = Long.valueOf(String.valueOf(hP.getTag(ContainerView.Tag_ThreadID)));
			int hView = 0;
			if (hP != null)
			{
				hView = hP.hashCode();
			}
			NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_KEYDOWN, WindowsMacroDef.VK_ENTER, 0, 0, 0);

			log("KeyEvent__Enter");
		}

		return flags;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		ContainerView hParent = getParentView();
		if (hParent == null)
		{
			return true;
		}

		boolean flags = true;
		// A mask edit's DEL key-up is posted and the base class is skipped, matching onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DEL && m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK)
		{
			View hP = getParentView();
			long vmID = Long.valueOf(String.valueOf(hP.getTag(ContainerView.Tag_ThreadID)));
			int hView = 0;
			if (hP != null)
			{
				hView = hP.hashCode();
			}
			NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_KEYUP, WindowsMacroDef.VK_BACK, 0, 0, 0);
			return flags;
		}
		else
		{
			flags = super.onKeyUp(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			View hP = getParentView();
			long vmID =  Long.valueOf(String.valueOf(hP.getTag(ContainerView.Tag_ThreadID)));
			int hView = 0;
			if (hP != null)
			{
				hView = hP.hashCode();
			}
			NDKAppFunction.JavaPostThreadMessage(vmID, hView, WindowsMacroDef.WM_KEYUP, WindowsMacroDef.VK_ENTER, 0, 0, 0);
			log("KeyEvent__Enter2");
		}
		return flags;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// function:setSpinButton
	// /////////////////////////////////////////////////////////////////////////////
	public void SetSpinButton(View hImageButton, EonButtonPos pPos)
	{
		// Padding uses the spin view's current width, which is zero before layout; UpdateSpinView
		// recalculates it from layout parameters.
		m_hSpinView = hImageButton;
		if (m_hSpinView != null)
		{
			if (pPos == EonButtonPos.BUTTONLEFT)
			{
				this.setPadding(m_hSpinView.getWidth() + 3, 0, 3, 0);
			}
			else
			{
				this.setPadding(3, 0, m_hSpinView.getWidth() + 3, 0);
			}
		}
		else
		{
			this.setPadding(3, 0, 3, 0);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// function:set select of start index and end index
	// parameter:start 起始位置, end 结束位置
	// /////////////////////////////////////////////////////////////////////////////
	public void setSelectEx(int start, int end) {

		// start 0 with end -1 selects all, start -1 puts the caret at the end, and anything else
		// is clamped: on 10 characters, (5, 20) becomes (5, 10) and (8, 3) becomes (3, 3).
		Editable etext = this.getText();
		int textLength = etext.length();
		int selStart = textLength;
		int selEnd = textLength;

		boolean selectAll = false;
		if (start == 0 && end == -1) {
			selectAll = true;
			selStart = 0;
			selEnd = textLength;
		} else if (start == -1) {
			// 选定到了末尾
		} else {
			if (start < 0) {
				start = 0;
			}
			if (end < 0) {
				end = 0;
			}
			if (end > textLength) {
				end = textLength;
			}
			if (start > end) {
				start = end;
			}

			selStart = start;
			selEnd = end;
		}
		boolean hasFocus = hasFocus();
		// Focus is requested first because a selection set on an unfocused field is not shown;
		// setText calls this without taking focus.
		if (!m_bIsInSetText && !hasFocus) {
			requestFocus();
		}
		// Select-all sets m_bSelectAll so the next touch keeps the whole text selected instead of
		// placing a caret.
		if (selectAll) {
			m_bSelectAll=true;
			this.setSelection(0, selEnd);
		} else {
			m_bSelectAll=false;
			this.setSelectAllOnFocus(false);
			this.setSelection(selStart, selEnd);
		}
	}

	public void setSelectAll(){ 
		// Takes focus, opens the keyboard and selects every character; m_bSelectAll makes the next
		// tap keep that selection.
		boolean hasFocus = hasFocus();
		m_bSelectAll=true;
		if (!hasFocus) {
			requestFocus();
		}
		showKeyboard(true);
		setSelection(0, getText().length());
	}
	
	public void CheckFocusChange()
	{
		// switch the native focus to this window when it does not see it as focused
		View hParent = getParentView();
		// JavaIsFocusWnd returning a negative value means the native side does not see this window
		// as focused; focus is switched only if Android focus is really here.
		long hVmID = Long.valueOf(String.valueOf(hParent.getTag(ContainerView.Tag_ThreadID)));
		int hView = 0;
		if (hParent != null)
		{
			hView = hParent.hashCode();
		}
		if (NDKAppFunction.JavaIsFocusWnd(hVmID, hView) < 0)
		{
			if (hasFocus())
			{
				NDKAppFunction.JavaSwitchFocusToWnd(hVmID, hView);
			}
		}
	}
	
	public void beginChangeViewLevel()
	{
		// The flag is static, so it is shared by every AMEdit instance.
		m_bChangeViewLevel=true;
	}
	
	public void endChangeViewLevel()
	{
		m_bChangeViewLevel=false;
	}
	
	public void setText(String text)
	{
		// This String overload is chosen only for String arguments; other CharSequence values go
		// to the base TextView method. The program-change flag stops the watcher and filters from
		// treating the new text as typing.
		this.m_bSetTextChanged = true;
			
		this.m_bIsInSetText = true;
		int _bSel = m_iSelStart;
		int _eSel = m_iSelEnd;
		this.m_iSelStart = 0;
		this.m_iSelEnd = 0;
		m_strLastText = this.getText().toString();
		// Equal text is left alone, so no watcher callbacks, filter calls or selection changes
		// happen.
		if(m_strLastText.compareTo(text)!=0){
			this.m_bNeedUpdateSel = false;
			super.setText(text);
			this.m_bNeedUpdateSel = true;
			// A non-empty earlier selection is restored within the new length, for example
			// selection 2..8 on new text of length 5 becomes 2..5.
			if(_eSel - _bSel > 0){
				int textLength = text.length();
				if (_bSel < 0) {
					_bSel = 0;
				}
				if (_eSel > textLength) {
					_eSel = textLength;
				}
				if (_bSel > _eSel) {
					_bSel = _eSel;
				}	
				this.setSelectEx(_bSel, _eSel);
			}
		}
		this.m_bSetTextChanged = false;
		this.m_bIsInSetText = false;
	}

	public void Copy()
	{
		// Copies the stored selection; an empty or invalid selection copies the whole text, so
		// selection 3..3 on "hello" copies "hello".
		ClipboardManager clipMger = MobServiceApp.Instance().getClipManager();
		if (clipMger == null)
		{
			return;
		}
		int _bSel = m_iSelStart;
		int _eSel = m_iSelEnd;

		String str = this.getText().toString();
		if (_bSel < 0) {
			_bSel = 0;
		}
		if (_eSel < 0) {
			_eSel = 0;
		}
		if (_eSel > str.length()) {
			_eSel = str.length();
		}
		if (_bSel > _eSel) {
			_bSel = _eSel;
		}
		
		// After clamping, only an empty range falls through here; the other tests cannot succeed.
		if (_bSel < 0 || _eSel < 0 || _eSel <= _bSel || _eSel > str.length()) {
			str = this.getText().toString();
		} else {
			str = str.substring(_bSel, _eSel);	
		}
		ClipData tmpData = ClipData.newPlainText(EDITTAG, str);
		clipMger.setPrimaryClip(tmpData);
	}

	public void Cut()
	{
		// An empty selection cuts the whole text; otherwise only the selected slice is removed and
		// copied. Because setText marks a program change, the change is reported explicitly
		// afterwards.
		ClipboardManager clipMger = MobServiceApp.Instance().getClipManager();
		if (clipMger == null)
		{
			return;
		}
		
		int _bSel = m_iSelStart;
		int _eSel = m_iSelEnd;
		String str = this.getText().toString();
		if (_bSel < 0) {
			_bSel = 0;
		}
		if (_eSel < 0) {
			_eSel = 0;
		}
		if (_eSel > str.length()) {
			_eSel = str.length();
		}
		if (_bSel > _eSel) {
			_bSel = _eSel;
		}
		// An empty field gives an empty clip and posts no change.
		if (_bSel < 0 || _eSel < 0 || _eSel <= _bSel || str.length() <= 0 || _eSel > str.length()) {
			str = this.getText().toString();
			setText("");

			if( !str.isEmpty() ){
				setTextChanged();
				TrackChangeEvent();
			}
		} else {
			// For "hello" with selection 1..3, res is "el" and the remaining text is "hlo".
			String res = str.substring(_bSel, _eSel);
			String b = str.substring(0, _bSel);
			if (_eSel < str.length()) {
				b += str.substring(_eSel, str.length());
			}
			setText(b);
			if(str.compareTo(b)!=0){
				setTextChanged();
				TrackChangeEvent();
			}
			str = res;
		}
		
		ClipData tmpData = ClipData.newPlainText(EDITTAG, str);
		clipMger.setPrimaryClip(tmpData);
	}

	public void Paste()
	{
		ClipboardManager clipMger = MobServiceApp.Instance().getClipManager();
		if (clipMger == null)
		{
			return;
		}
		
		// Only the first clip item is used; a missing clip or an item without text leaves the
		// field unchanged.
		ClipData cliData = clipMger.getPrimaryClip();
		if (cliData == null || cliData.getItemAt(0).getText() == null)
		{
			return;
		}
		String str = cliData.getItemAt(0).getText().toString();		
		replaceSelection(str);
	}

	public void clearText()
	{
		// Removes only the stored selection; an empty selection or empty text does nothing, and
		// nothing is copied to the clipboard.
		int _bSel = m_iSelStart;
		int _eSel = m_iSelEnd;
		String str = this.getText().toString();
		if (_bSel < 0) {
			_bSel = 0;
		}
		if (_eSel < 0) {
			_eSel = 0;
		}
		if (_eSel > str.length()) {
			_eSel = str.length();
		}
		if (_bSel > _eSel) {
			_bSel = _eSel;
		}
		if (_bSel < 0 || _eSel < 0 || _eSel <= _bSel || str.length() <= 0
				|| _eSel > str.length()) {
			return;
		} else {
			String b = str.substring(0, _bSel);
			if (_eSel < str.length()) {
				b += str.substring(_eSel, str.length());
			}
			// The base setText is called directly, wrapped in the program-change flag, and the
			// result is reported as a change right after.
			m_bSetTextChanged = true;
			super.setText(b);
			m_bSetTextChanged = false;
			setTextChanged();
			TrackChangeEvent();
		}
	}
	
	public void replaceSelection(String str)
	{
		// An empty string returns at once, so this cannot be used to delete a selection; clearText
		// does that.
		if(str.length() <=0){
			return ;
		}
		String origin = getText().toString();
		if (origin == null)
		{
			return;
		}
		m_bSetTextChanged = true;
		int _bSel = m_iSelStart;
		int _eSel = m_iSelEnd;
		if (_bSel < 0) {
			_bSel = 0;			
		}
		if (_eSel < 0) {
			_eSel = 0;			
		}
		if (_eSel > origin.length()) {
			_eSel = origin.length();
		}
		if (_bSel > _eSel) {
			_bSel = _eSel;
		}
	
		m_bSetTextChanged = true;
		//this.setText原来内容+要改的内容
		this.m_bNeedUpdateSel = false;
		// For "hello" with selection 1..3 and str "XY", the result is "hXYlo".
		origin = origin.substring(0, _bSel) + str + origin.substring(_eSel, origin.length());
		this.m_bNeedUpdateSel = true;
		this.setText(origin);
		if(str.length() > 0){
			setTextChanged();
			TrackChangeEvent();
		}
		// The caret goes right after the inserted text, 1 + 2 = 3 in that example.
		setSelection(str.length() + _bSel, _bSel + str.length());
		this.m_bSetTextChanged = false;		
	}
	
	public void ShowButton(EonButtonPos pPos, boolean flag)
	{
		// Only a false flag changes the view, by removing the compound drawables; the position is
		// stored either way.
		m_eButtonPos = pPos;
		if (flag)
		{
			switch (m_eButtonPos)
			{
			case BUTTONLEFT:
				break;
			case BUTTONRIGHT:
				break;
			default:
				break;
			}

		}
		else
		{
			this.setCompoundDrawables(null, null, null, null);
		}
	}

	public void setTextAlign(EonTextAlign align, EonTextVerticalAlign pAlign)
	{
		m_eTextAlign = align;
		m_vTextVerticalAlign = pAlign;
		
		// Multi-line edits take only the horizontal alignment; single-line edits centre vertically
		// only for TEXTVCENTER and otherwise sit at the top.
		switch (m_eTextAlign) {
		case TEXTCENTER:
			if (m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT) {
				setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				if (pAlign == EonTextVerticalAlign.TEXTVCENTER) {
					setGravity(Gravity.CENTER);
				} else {
					setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
			}
			break;
		case TEXTRIGHT:
			if (m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT) {
				setGravity(Gravity.RIGHT);
			} else {
				if (pAlign == EonTextVerticalAlign.TEXTVCENTER) {
					setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else {
					setGravity(Gravity.TOP | Gravity.RIGHT);
				}
			}
			break;
		case TEXTLEFT:
		default:
			if (m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT) {
				setGravity(Gravity.LEFT);
			} else {
				if (pAlign == EonTextVerticalAlign.TEXTVCENTER) {
					setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else {
					setGravity(Gravity.LEFT | Gravity.TOP);
				}
			}
			break;
		}
		// Padding for spin views is recalculated after the gravity change.
		UpdateSpinView();
	}

	public void setShowType(EonShowType type)
	{
		// The program-change flag is held during the switch so any watcher or filter calls it
		// causes are not reported as typing.
		m_bSetTextChanged = true;
		// The password transformation is set only when switching into PASSWORD, so repeated calls
		// keep the current one; setCtrlType forces it again by resetting m_eShowType first.
		if (type == EonShowType.PASSWORD && m_eShowType != type)
		{
			setTransformationMethod(new PasswordTransformationMethod());
		}
		else if (type != EonShowType.PASSWORD)
		{
			setTransformationMethod(null);
		}
		
		m_eShowType = type;
		m_bSetTextChanged = false;
	}

	@Override
	public void setEnabled(boolean enable)
	{
		// Disabled text is drawn gray, but m_nTextColor is kept so enabling again restores the
		// chosen colour; spin views follow the enabled state.
		m_bEnable = enable;
		if(enable){
			this.setTextColor(m_nTextColor);
		}
		else {
				this.setTextColor(Color.GRAY);
		}
		super.setEnabled(enable);
		DisableAllSpin(!enable);
	}
	
	public void setReadonly(boolean flag)
	{
		// Removing the key listener blocks keyboard input; turning read-only off restores the key
		// listener, the input type for the current control type and the filter list.
		m_bReadOnly = flag;
		if(m_bReadOnly){
			this.setKeyListener(null);
			DisableAllSpin(true);
			this.setLongClickable(false);
			this.setClickable(false);
		}
		else {
			DisableAllSpin(false);
			this.setKeyListener(TextKeyListener.getInstance());
			if( this.m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT )
				this.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			else
				this.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_CLASS_TEXT);
			this.setLongClickable(true);
			if(m_bEnable){
				this.setClickable(true);
			}
			// The filter list is rebuilt from m_bSetFilter and m_iMaxLength; with neither set, the
			// existing filters are left unchanged.
			if (this.m_bSetFilter) {
				if (this.m_iMaxLength > 0)
					setFilters(new InputFilter[] { this, new APPLengthFilter(m_iMaxLength, this) });
				else
					setFilters(new InputFilter[] { this });
			}
			else {
				if (this.m_iMaxLength > 0)
					setFilters(new InputFilter[] { new APPLengthFilter(m_iMaxLength, this) });
			}
			
		}
	}

	public void setScrollEnable(boolean flag)
	{
		m_bEnableScroll = flag;
	}

	public void setBorderWeight(int weight)
	{
		m_iBorderWeight = weight;
	}

	public void setBorderColor(int nColor)
	{
		m_nBorderColor = nColor;
	}

	public void setCornerRadius(int radius){
		m_iCornerRadius = radius;
	}
	
	public void setBgColor(int nColor,AMWindow.EonCtrlType type)
	{
		// Multi-line edits always get a transparent background; otherwise the colour is drawn with
		// or without the border drawable.
		m_nBackgroundColor = nColor;
		if (type != AMWindow.EonCtrlType.MULTILINEEDIT) {
			if (m_bShowBorder) {
				showBorder(m_bShowBorder);
			} else {
				this.setBackgroundColor(m_nBackgroundColor);				
			}
		}
		else {
			this.setBackgroundColor(Color.TRANSPARENT);
		}		
	}

	public void showBorder(boolean bshow)
	{
		// The border drawable uses the stored radius, width and border colour, so setCornerRadius,
		// setBorderWeight and setBorderColor must be called before this to take effect.
		m_bShowBorder = bshow;
		if (bshow)
		{
			GradientDrawable grad = new GradientDrawable(); 
			grad.setColor(m_nBackgroundColor);//背景颜色
			grad.setCornerRadius(m_iCornerRadius);//四角弧度
			grad.setStroke(m_iBorderWeight, m_nBorderColor);//宽度，颜色
			this.setBackground(grad);
		}
		else 
		{
			this.setBackgroundColor(m_nBackgroundColor);
		}
	}

	public void setFontSize(float size)
	{
		m_fFontSize = size;
		this.setTextSize(size);
	}

	public void setFontColor(int nColor)
	{
		m_nTextColor = nColor;
		this.setTextColor(nColor);
	}

	// style: 0 normal, 1 bold, 2 italic, 3 bold italic
	public void setFontName(String name)
	{
		// The family is created with the current style; a null name falls through to
		// setTypeface(null, style), which uses the default family with that style.
		Typeface _typeFace = null;
		m_strFontName = name;
		if( name != null )
		{
			_typeFace =	Typeface.create(name, m_eFontTypeface);
			if( _typeFace != null )
			{
				setTypeface(_typeFace);
				return ;
			}
		}

		setTypeface(_typeFace, m_eFontTypeface);
	}
	
	public void setFontTypeFace(int nTypeFace)
	{		
		// Only a different style rebuilds the typeface, using the stored family name.
		if( m_eFontTypeface != nTypeFace)
		{
			m_eFontTypeface = nTypeFace;
			setTypeface(Typeface.create(m_strFontName, nTypeFace), nTypeFace);
		}
	}

	public void setMaxLength(int length){
		// Negative lengths are ignored and mask edits always get 0, meaning no limit, because the
		// native mask governs length.
		if(length <0){
			return;
		}
		if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
			length = 0;
		}
		// A positive length adds APPLengthFilter, after this object when m_bSetFilter is set;
		// removing a limit leaves only this object as the filter.
		if(this.m_bSetFilter){
			if(length > 0  )
				setFilters(new InputFilter[] { this, new APPLengthFilter(length, this) });
			else {
				if(this.m_iMaxLength > 0)
					setFilters(new InputFilter[] {this});
			}
		}
		else {
			if(length > 0 )
				setFilters(new InputFilter[] {  new APPLengthFilter(length, this) });
			else {
				if(this.m_iMaxLength > 0)
					setFilters(new InputFilter[] {this});
			}
		}
		this.m_iMaxLength = length;
	}

	public boolean setFocus()
	{
		// Checking focus is turned off while focus is requested on an already focused field, then
		// turned on again before the native side is synced.
		if(hasFocus()){
			m_bCanCheckFocus = false;
		}			
		requestFocus();
		showKeyboard(true);
		m_bCanCheckFocus = true;
		CheckFocusChange();
		return true;
	}
	
	public boolean killFocus()
	{
		// Only hides the keyboard; Android focus stays, and the result is always true.
		boolean hasFocus = hasFocus();
		if (!hasFocus) {
			return true;
		}	
		showKeyboard(false);
		return true;
	}

	public void setKeyboardType(int inputType)
	{
		Log.i("JaltatraMobile", ">>>>>>>> didn't implement!");
	}

	public void showKeyboard(boolean bShow)
	{
		// Read-only fields never open or close the keyboard.
		if( m_bReadOnly )
			return;
		
		InputMethodManager inputMethodManager = MobServiceApp.Instance().getInputManager();
		if (inputMethodManager != null)
		{
			if(bShow)
				inputMethodManager.showSoftInput(this, 0);
			else 
				inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
		}
	}

	public void setCtrlType(AMWindow.EonCtrlType eType)
	{
		// A mask edit always needs this object as a filter so every typed character reaches the
		// native check.
		m_eEditCtrlType = eType;
		if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK && !this.m_bSetFilter) {
			this.m_bSetFilter = true;
			if(this.m_iMaxLength>0)
				setFilters(new InputFilter[] { this, new APPLengthFilter(m_iMaxLength,this) });
			else
				setFilters(new InputFilter[] { this });			
		}
		m_bSetTextChanged = true;
		if (m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK || m_eEditCtrlType == AMWindow.EonCtrlType.SINGLELINEEDIT) {
			// Changing single line mode resets the transformation method, so password display is
			// set again by calling setShowType with m_eShowType set to NORMAL first.
			setSingleLine(true);
			if (m_eShowType == EonShowType.PASSWORD)
			{
				m_eShowType = EonShowType.NORMAL;
				setShowType(EonShowType.PASSWORD);
			}
		}
		else  
			setSingleLine(false);
		m_bSetTextChanged = false;
	}
	
	public void setCustomKeyboardType(int eInputType) {		
		// -1 only stores the value; 0 gives NORMAL, 1 gives NUMBER, and any other value falls back
		// to NORMAL.
		this.m_eCustomInputType = eInputType;
		if(-1 != m_eCustomInputType){
			EonEditInputType eType = EonEditInputType.NORMAL;
			if(0 == m_eCustomInputType) {
				eType = EonEditInputType.NORMAL;
			} else if(1 == m_eCustomInputType){
				eType = EonEditInputType.NUMBER;
			} 
			setCharType(eType);
		}		
	}
	
	public void setCharType(EonEditInputType eInputType)
	{
		// A custom keyboard type overrides the requested type, so callers cannot change the type
		// while one is set.
		if(-1 != m_eCustomInputType){
			eInputType = EonEditInputType.NORMAL;
			if(0 == m_eCustomInputType){
				eInputType = EonEditInputType.NORMAL;
			} else if(1 == m_eCustomInputType) {
				eInputType = EonEditInputType.NUMBER;
			}
		}		
		
		m_eInputType = eInputType;
		switch (m_eInputType)
		{
		case LOWERCASE:
			if (!this.m_bSetFilter) {
				this.m_bSetFilter = true;
				if (this.m_iMaxLength > 0)
					setFilters(new InputFilter[] { this, new APPLengthFilter(m_iMaxLength, this) });
				else
					setFilters(new InputFilter[] { this });
			}
			break;
		case UPPERCASE:
			if (!this.m_bSetFilter) {
				this.m_bSetFilter = true;
				if (this.m_iMaxLength > 0)
					setFilters(new InputFilter[] { this, new APPLengthFilter(m_iMaxLength, this) });
				else
					setFilters(new InputFilter[] { this });
			}
			break;
		case NUMBER:
			setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case NORMAL:
		default:
			setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
			// NORMAL drops this object from the filters only when a maximum length is set; without
			// one, the earlier filter list stays.
			if (this.m_iMaxLength > 0) {
				this.m_bSetFilter = false;
				setFilters(new InputFilter[] { new APPLengthFilter(m_iMaxLength, this) });
			}
			break;
		}
		// The control type is applied again so single-line mode and password display are restored
		// after the input type change.
		this.setCtrlType(this.m_eEditCtrlType);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend)
	{
		// Returning null accepts the change unchanged, "" discards it, and any other value
		// replaces it.
		Editable oriText = this.getText();
		String str = oriText.toString();
		
		boolean flag = false;
		// When the insert is at position 0 over nothing, or would reach past the current length,
		// mask positions count accepted characters from dstart instead of using the source index.
		if( ( dstart == dend && dend == 0) || dstart+end-start > str.length()){
			flag = true;
		}
		// Text set by the program passes unchanged into a mask edit without a native check.
		if( m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
			if(m_bSetTextChanged){
				return source.subSequence(start, end);
			}
		}
		try{
			// The mask check works on a copy of the text with the replaced range removed, and
			// accepted characters are inserted into it so later characters are checked against the
			// growing copy.
			Editable destEnd = new AMSpannableStringBuilder(str);
			if(dend - dstart > 0){
				 destEnd = destEnd.replace(dstart, dend, "");
			}
			
			boolean bCheck = true;
			int iPos = 0;
			for (int index = start; index < end; index++)
			{
				if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK ){
					
					// Each character is checked natively at its target position with an empty
					// range; any rejection marks the whole insertion as invalid.
					int st = dstart + index;
					int en = dstart + index;
					if(flag){
						st = dstart + iPos;
						en = dstart + iPos;
					}
					if(!checkInput(destEnd.toString(),source.charAt(index), st, en, (char)0)){
						bCheck = false;
					} else {
						if (en < destEnd.length())
							destEnd.insert(en, String.valueOf(source.charAt(index)));
						else
							destEnd.append(String.valueOf(source.charAt(index)));
						iPos = iPos + 1;
					}					
				} else {
					// At the first character of the wrong case, the whole inserted range is
					// converted and returned with its spans; later characters are not checked.
					if (m_eInputType == EonEditInputType.LOWERCASE && Character.isUpperCase(source.charAt(index)))
					{// 将输入的大写字母转换为小写字母
						char[] v = new char[end - start];
						TextUtils.getChars(source, start, end, v, 0);
						String t = new String(v);
						t = t.toLowerCase(Locale.getDefault());					
						if (source instanceof Spanned)
						{
							SpannableString sp = new SpannableString(t);
							TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
							return sp;
						}
						else
						{
							return t;
						}					
					}
					if (m_eInputType == EonEditInputType.UPPERCASE && Character.isLowerCase(source.charAt(index)))
					{// 将输入的小写字母转换为大写字母
						char[] v = new char[end - start];
						TextUtils.getChars(source, start, end, v, 0);
						String t = new String(v);
						t = t.toUpperCase(Locale.getDefault());
						if (source instanceof Spanned)
						{
							SpannableString sp = new SpannableString(t);
							TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
							return sp;
						}
						else
						{
							return t;
						}					
					}
				}
			}
			// Mask edits never let the source text in directly: accepted typing is sent as key
			// messages unless it is still being composed, and rejected input clears the native
			// selection.
			if(m_eEditCtrlType == AMWindow.EonCtrlType.EDITMASK){
				if(bCheck && !m_bSetTextChanged){
					Object[] spans = this.getText().getSpans(0, this.getText().length(), Object.class);
					int iStart = 0;
					int iEnd = 0;
					for (int ix = 0; ix < spans.length; ++ix) {
						if (spans[ix].toString().indexOf("ComposingText") > 0) {
							iStart = this.getText().getSpanStart(spans[ix]);
							iEnd = this.getText().getSpanEnd(spans[ix]);
						}
					}
					
					if (iEnd - iStart > 0 || this.m_bSetTextChanged) {
						this.m_bIsCandidate = true;
					}else{
						TrackKeyEvent(source);
						this.getSelectionStart();
						this.m_bIsCandidate = false;
					}
				}
				else
				{
					if (!bCheck) {
						doClearSelection();
					} else {
						if (this.m_bSetTextChanged) {
							return null;
						}
					}
				}
				// Discards the insertion, so for a mask edit the displayed text is not changed by
				// this filter.
				return "";				
			}			
		} catch (Exception e){
			e.printStackTrace();
		}

		// Also returned after an exception, so the insertion is then accepted unchanged.
		return null;
	}
	
	public boolean doDeleteChar(int start, int end){	
		// Asks the native side whether deleting start..end is allowed, sending '\b' as the
		// character.
		return checkInput(getText().toString(), '\b', start,end,(char)0);
	}
	
	public boolean doDeleteChar(String src, int start, int end){	
		return checkInput(src, '\b', start,end,(char)0);
	}
	
	public boolean doClearSelection(){	
		// Sends '\f' as the extra argument with an empty range, so the native side clears its mask
		// selection.
		return checkInput(getText().toString(),(char)0,0,0,'\f');
	}
	
	public boolean checkInput(String src, char ch, int start,int end,char bt){
		// Program changes are always accepted, and so is a view with no parent; otherwise a
		// negative native result rejects the input, and any exception also rejects it.
		boolean bRet = false;
		try {
			if( !this.m_bSetTextChanged)
			{
				View hParent = getParentView();
				if (hParent == null)
				{
					return true;
				}
				long vmID = Long.valueOf(String.valueOf(hParent.getTag(ContainerView.Tag_ThreadID)));
				int hView = 0;
				if (hParent != null)
				{
					hView = hParent.hashCode();
				}
				
				int nRetPos = NDKAppFunction.JavaInputCheck( vmID, src, hView, start,end, ch, bt);
				if(nRetPos < 0){
					bRet = false;
				} else {
					bRet = true;
				}
			}else {
				bRet = true;
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo info)
	{
		// The keyboard action is always Done; it is set after the base class has filled info.
		InputConnection conn = super.onCreateInputConnection(info);
		// Only the action bits are replaced; the other imeOptions flags set by the base class stay
		// as they are.
		info.imeOptions = (info.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE;
		return conn;
	}

	/***
	 * Length filter; text set by the program passes unchanged unless the edit is a mask edit.
	 */
	public static class APPLengthFilter implements InputFilter {
		/**
		 * Caps input at mMax characters; the edit is read at filter time to see its program-change
		 * flag and control type.
		 */
		private int mMax;
		private AMEdit edit;
		public APPLengthFilter(int max, AMEdit ed) {
			edit = ed;
			mMax = max;
		}

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Text set by the program passes whole in normal edits, so setText can go over the
			// limit; in mask edits it is limited like typing.
			if(edit.m_bSetTextChanged && edit.m_eEditCtrlType != AMWindow.EonCtrlType.EDITMASK){
				return source;
			}
			
			// keep is the room left after the replaced range goes: max 10, text 8, replacing 2
			// leaves 10 - 6 = 4, so a 6-character insert is cut to its first 4.
			int keep = mMax - (dest.length() - (dend - dstart));

			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null; // keep original
			} else {
				keep += start;
				// A cut that would split a surrogate pair drops the high surrogate too; if that
				// leaves nothing, the insert is discarded.
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						return "";
					}
				}
				return source.subSequence(start, keep);
			}
		}
	}
}
