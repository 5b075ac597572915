/*
 * A title bar view that inflates its layout into itself on construction, then finds the title text
 * and the left and right buttons and offers setters for their text, visibility, size and click
 * listeners. Each button first sends clicks to this view's own onClick, which acts on no id, until
 * a caller replaces the listener. setTitle works after construction because it updates both the
 * stored title and the text view.
 */
package com.android.electric.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.electric.R;

public class ActionBarView extends FrameLayout implements View.OnClickListener
{
    private Context mContext = null ;
    private String mTitle = null ;

    private TextView tvTitle ;
    private Button btnRight ;
    private Button btnLeft ;

    private View.OnClickListener leftBtnOnClickListener ;
    private View.OnClickListener rightBtnOnClickListener ;
    private Class<?> startCls ;


    public ActionBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        // Passing this as the root attaches the layout's children here, so the findViewById
        // lookups in initControl work only after this line.
        inflater.inflate(R.layout.action_bar_view, this) ;

        this.mContext = context ;

        this.initControl() ;
    }




    public Button getRightButton(){
        return this.btnRight ;
    }

    public Button getLeftButton(){
        return this.btnLeft ;
    }
    public void setStartActivity(Class<?> cls){
        this.startCls = cls ;
    }

    /**
     * 设置标题的内容
     * @param strTitle					标题
     */
    public void setTitle(String strTitle){
        this.mTitle = strTitle ;
        if (this.tvTitle != null)
            this.tvTitle.setText(this.mTitle);
    }


    /**
     * 设置导航栏中按钮的可见性
     * @param enable					是否可见
     */
    public void setNavigatorButtonVisibile(boolean enable){
        if (enable){
            this.btnLeft.setVisibility(View.VISIBLE);
            this.btnRight.setVisibility(View.VISIBLE);
        } else {
            this.btnLeft.setVisibility(View.GONE);
            this.btnRight.setVisibility(View.GONE);
        }
    }

    public void setLeftBtnVisibile(int value){
        this.btnLeft.setVisibility(value);
    }

    public void setRightBtnVisibile(int value){
        this.btnRight.setVisibility(value);
    }

    public void setRightBtnWidth(int value){
        // This changes the existing params object in place without requesting a layout, so the new
        // width shows up at the next layout pass.
        this.btnRight.getLayoutParams().width = value;
    }


    public int getLeftHeight(){
        return this.btnLeft.getLayoutParams().height;
    }

    public void setRightHeight(int value){
        this.btnRight.getLayoutParams().height = value;
    }



    public void setLeftBtnText(String text){
        this.btnLeft.setText(text);
    }

    public void setRightBtnText(String text){
        this.btnRight.setText(text);
    }

    public void setLeftBtnOnClickListener(View.OnClickListener listener){
        // This replaces the listener set in initControl, so this view's onClick no longer receives
        // that button's clicks.
        this.btnLeft.setOnClickListener(listener);
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener){
        this.btnRight.setOnClickListener(listener);
    }

    private void initControl(){
        this.tvTitle = (TextView) this.findViewById(R.id.tvTitle) ;
        this.btnLeft = (Button) this.findViewById(R.id.btnLeft) ;
        this.btnRight = (Button) this.findViewById(R.id.btnRight) ;
        this.btnLeft.setOnClickListener(this);
        this.btnRight.setOnClickListener(this);
        // mTitle is still null here because setTitle cannot run before the constructor ends, and a
        // TextView shows null as empty text.
        this.tvTitle.setText(this.mTitle);
    }

    @Override
    public void onClick(View v)
    {
        // No case matches, so clicks that reach here do nothing until a listener is set through
        // the setters above.
        switch (v.getId()){

        }
    }
}
