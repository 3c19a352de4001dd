/*
 * Shows a six-sided die face as two stacked, full-size ImageViews in a RelativeLayout. The
 * constructor loads three animations from resources, looks up the drawables d_1 to d_6 by name and
 * shows face 6 on both images. When the second fade animation ends, its listener copies nextValue
 * into faceValue, puts that face on both images and clears the animating flag, so nextValue must
 * already lie between 1 and 6 at that point.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.evvodor.chess.R;

import java.util.ArrayList;
import java.util.List;

public class DiceView extends RelativeLayout{

    /**
     * Index i holds face i + 1, so face value v is drawn from index v - 1.
     */
    List<Drawable> drawables=new ArrayList<>();
    /**
     * faceValue starts at 6, which matches the d_6 drawable both images show at first.
     */
    private int faceValue=6,nextValue;
    ImageView topImage,bottomImage;
    private Animation rotateAnim,alphaAnim1,alphaAnim2;
    /**
     * animating is cleared when the second fade ends; round is only stored, through setRound.
     */
    private boolean animating=false,round=true;

    public DiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    private void initViews( Context context ) {
        rotateAnim=AnimationUtils.loadAnimation(context,R.anim.dice_rotate);
        alphaAnim1=AnimationUtils.loadAnimation(context,R.anim.dice_alpha1);
        alphaAnim2=AnimationUtils.loadAnimation(context,R.anim.dice_alpha2);
        alphaAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        alphaAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Example: nextValue 4 puts drawables.get(3), the d_4 image, on both views; a
                // value outside 1 to 6 throws IndexOutOfBoundsException.
                faceValue=nextValue;
                topImage.setImageDrawable(drawables.get(faceValue-1));
                topImage.setScaleType(ImageView.ScaleType.FIT_XY);
                bottomImage.setImageDrawable(drawables.get(faceValue-1));
                bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
                topImage.setVisibility(View.VISIBLE);
                bottomImage.setVisibility(View.VISIBLE);
                animating=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        for(int i=0;i<6;i++)
        {
            // getIdentifier resolves "d_1" to "d_6" by name at run time and returns 0 for a
            // missing name, and getDrawable then throws instead of adding a face.
            int id = context.getResources().getIdentifier("d_"+(i+1), "drawable", context.getPackageName());
            drawables.add(ContextCompat.getDrawable(getContext(),id));
        }

                topImage = new ImageView(context);
                topImage.setImageDrawable(drawables.get(5));
                topImage.setScaleType(ImageView.ScaleType.FIT_XY);
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.addView(topImage, lp);

                bottomImage = new ImageView(context);
                bottomImage.setImageDrawable(drawables.get(5));
                bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
                LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // bottomImage is added last, so RelativeLayout draws it above topImage; both fill
                // the parent and are centred.
                this.addView(bottomImage, lp1);
            }

    public void setRound(boolean round) {
        this.round = round;
    }
}
