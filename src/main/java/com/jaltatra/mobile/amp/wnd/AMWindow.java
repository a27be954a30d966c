/*
 * Holds the creation and display parameters of one window or edit control, plus an ordered list of
 * child ids. The view constructor snapshots the view's current bounds, alpha, enabled state and
 * visibility, and records the parent's hash code and the creating thread's id. The no-argument
 * constructor only sets up the child list and the thread id. ChildrenHandle keeps child ids in
 * z-order, treating the last element as the top child.
 */
package com.jaltatra.mobile.amp.wnd;

import android.graphics.Color;
import android.graphics.Path;
import android.view.View;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.util.ArrayList;

//***********************创建Window的相关参数 *****************

public class AMWindow {

    public static final int Tag_DesktopWindowObj = 2131165186;                 // This class tag point to DesktopAMWindow

    //***********************窗口枚举*****************
    public enum EonCtrlType{
        WINDOW,
        SINGLELINEEDIT,
        MULTILINEEDIT,
        EDITMASK,
        WEBVIEW
    }

    public int x;
    public int y;
    public int width;
    public int height;
    public float alpha;
    public ContainerView view;
    public EonCtrlType eCtrlType;
    public int parent;
    public int backgroundColor;
    public boolean enabled;
    public boolean visible;
    public long nStyle;
    public long nExStyle;
    public long ThreadID;
    public boolean IsDesktopView;
    public ChildrenHandle Children;
    public int iBorderWeight;                                  //窗口边框宽度
    public Path viewRgn;
    public AMEdit.EonTextAlign eTextAlign = AMEdit.EonTextAlign.TEXTLEFT;
    public int bModify = 0;
    public boolean bShowBorder = false;                                            //当有边框设置时，edit刷新背景
    public boolean bReadOnly = false;                                             //只读时，edit刷新背景
    public int nTextColor = Color.BLACK;                                 //文本颜色值
    public int nBorderColor = Color.BLACK;                             //边框颜色值
    public int nBackgroundColor = Color.WHITE;                         //背景颜色值，默认白色
    public AMEdit.EonEditInputType eInputType = AMEdit.EonEditInputType.NORMAL;
    public AMEdit.EonShowType eShowType = AMEdit.EonShowType.NORMAL;
    public AMEdit.EonButtonPos eButtonPos = AMEdit.EonButtonPos.NONE;

    public int iFontType;               //字体
    public float fFontSize;               //字号
    public String strFontName;               //字体名。

    public String text;                 //edit显示内容
    public int iMaxLength;              //edit文本最大长度
    public int iSelStart;               //选中区域起始位置
    public int iSelEnd;                 //选中区域末尾

    public boolean bIsSpinView;                                             //窗口是否是EditMask控件上创建的下拉框类型窗口
    //****************************end****************************************

    public AMWindow(ContainerView view,int backcolor,boolean IsDesktopView){
        x = view.getLeft();
        y = view.getTop();
        width = view.getRight() - view.getLeft();
        height = view.getBottom() - view.getTop();
        alpha = view.getAlpha();
        this.view = view;
        // The parent is stored as the parent view's hash code, the same id AMWebView uses when
        // posting messages. The view must already be attached, since getParent is dereferenced
        // here.
        parent = view.getParent().hashCode(); //父View的引用
        backgroundColor = backcolor;
        enabled = view.isEnabled();
        visible = view.getVisibility()==View.VISIBLE?true:false;
        this.IsDesktopView = IsDesktopView;
        Children = new ChildrenHandle();
        // Records the thread that created this object, not the one that later uses it.
        ThreadID = Thread.currentThread().getId();
        bIsSpinView = false;
    }

    public AMWindow(){
        Children = new ChildrenHandle();
        ThreadID = Thread.currentThread().getId();
    }

    /**
     * Child ids are int hash codes. 0 is returned for no child, for a missing id, and for an id at
     * the boundary of the list.
     */
    class ChildrenHandle {
        private ArrayList<Integer> childViews=new ArrayList<Integer>(12);// Initial capacity of 12.
        @SuppressWarnings("unchecked")
        public ChildrenHandle(){
        }
        public void AddChild(int childID){
            //On first position of the array list, add the child id
            this.childViews.add(0,childID);
        }

        /**
         * Returns the first index of childID; an absent id also yields 0.
         */
        public int GetChildPosition( int childID ){

            for( int i =0;i<childViews.size();i++){
                if(childViews.get(i)==childID){
                    return i;
                }
            }

            return 0;
        }

        public void AddChild(int childID, int iZindex){
            //-1 appends the child id at the end
            if(iZindex==-1) iZindex=this.childViews.size();
            this.childViews.add(iZindex,childID);
        }

        public void RemoveChild(int childID){
            // Boxing first makes remove match by value; a plain int would select the overload that
            // removes by index.
            this.childViews.remove(Integer.valueOf(childID));
        }
        /**
         * The last element is the top of the z-order: with [5, 7, 9] it returns 9, and it returns
         * 0 for an empty list.
         */
        public int GetTopChild(){
            int iCount = childViews.size();

            if(iCount<=0) return 0;

            return childViews.get(iCount-1);
        }

        /**
         * Steps one place toward the front. With [5, 7, 9], NextChild(9) is 7, while NextChild(5)
         * and an unknown id both give 0.
         */
        public int NextChild(int childID) {
            int iPosition  = 0 ;
            iPosition = this.childViews.lastIndexOf(childID);

            if(iPosition <=0) return 0;

            return this.childViews.get(iPosition-1);

        }

        /**
         * Steps one place toward the end. With [5, 7, 9], PrevChild(5) is 7, while PrevChild(9)
         * and an unknown id give 0.
         */
        public int PrevChild(int childID){
            int iPosition  = 0 ;
            iPosition = this.childViews.lastIndexOf(childID);

            if(iPosition <0 || iPosition >= childViews.size() -1) return 0;

            return this.childViews.get(iPosition +1);

        }

        public boolean HasChild(int ihash){

            return this.childViews.contains(ihash);
        }
    }
}
