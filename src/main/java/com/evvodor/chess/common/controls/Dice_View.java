/*
 * Shows a die face by keeping six ImageViews stacked in a RelativeLayout, one per face, with only
 * the current face visible. The constructor loads the same three animations as DiceView and
 * creates the images from drawables d_1 to d_6, with face 6 visible first. When the second fade
 * ends, its listener sets faceValue from nextValue, shows image faceValue - 1, hides the rest with
 * GONE and clears animating.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvodor.chess.R;

import java.util.ArrayList;
import java.util.List;

public class Dice_View extends RelativeLayout{

    List<ImageView> images =new ArrayList<>();
    private int faceValue=6,nextValue;
    private RelativeLayout.LayoutParams params;
    private Animation rotateAnim,alphaAnim1,alphaAnim2;
    private boolean animating=false,round=true;

    public Dice_View(Context context, AttributeSet attrs) {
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
                faceValue=nextValue;
                // Example: nextValue 2 leaves only images.get(1) visible; a value outside 1 to 6
                // matches no index and hides all six.
                for (int i = 0; i< 6; i++)
                {
                    if (i==faceValue-1)
                    {
                        images.get(i).setVisibility(View.VISIBLE);
                    }else {
                        images.get(i).setVisibility(View.GONE);
                    }
                }

                animating=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        for(int i=0;i<6;i++)
        {
            int id = context.getResources().getIdentifier("d_"+(i+1), "drawable", context.getPackageName());
            ImageView image=new ImageView(context);
            image.setImageResource(id);
            // CENTER_CROP fills the view and keeps the aspect ratio by cropping the overflow.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With faceValue at 6, only the last image, index 5, starts visible.
            if (i==faceValue-1)
            {
                image.setVisibility(View.VISIBLE);
            }else {
                image.setVisibility(View.GONE);
            }
            // Each image gets new LayoutParams; the field ends up holding only the last one.
            params=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            images.add(image);
            addView(image, params);
        }

    }

    public void setRound(boolean round) {
        this.round = round;
    }
}
