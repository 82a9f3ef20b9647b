/*
 * After every setText or append, this TextView reaches into the text's private span storage by
 * reflection and swaps each plain URLSpan for an ExtendUrlSpan built from the same URL string, so
 * link clicks are handled by ExtendUrlSpan instead. The swap only runs when the text is a
 * SpannableString. Any reflection failure is printed and the text keeps its original spans.
 */
package com.belvezo.im.customView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * @Objective 该 TextView 可以将所有的该父类TextView产生的超链接web页面都在webView里面打开
 */
public class OpenWithWebViewTextView extends TextView {
    public OpenWithWebViewTextView(Context context) {
        super(context);
    }

    public OpenWithWebViewTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }



    public OpenWithWebViewTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @Objective 点击事件为 ExtendUrlSpan
     */
    private void replaceUrlSpans(){
        CharSequence text = getText();
        // 如果是富文本 就替换具体的 URLSpan
        if ( text instanceof SpannableString){
            SpannableString spannableString = (SpannableString)text ;
            Class clazz = spannableString.getClass();
            try{
                // 拿到 Span 中保存的 Span 数组
                final Field field = clazz.getSuperclass().getDeclaredField("mSpans");
                field.setAccessible(true);

                Object spans = field.get(spannableString);

                // 遍历该数组 将所有 URLSpan 替换为  ExtendUrlSpan
                if (spans.getClass().isArray()){
                    Object[] spanArray = (Object[])spans;
                    // With one or fewer entries in the array, the method returns without replacing
                    // anything.
                    if(spanArray.length<=1){
                        return;
                    }
                    for(int i=0;i<spanArray.length;i++){
                        Object o = spanArray[i] ;
                        if (o==null){
                            continue;
                        }
                        // Comparing classes with equals rather than instanceof leaves URLSpan
                        // subclasses alone, ExtendUrlSpan among them, so a later pass does not
                        // wrap an already replaced span again.
                        if (o.getClass().equals(URLSpan.class)){
                            final Field mUrl = o.getClass().getDeclaredField("mURL");
                            mUrl.setAccessible(true);

                            Object url = mUrl.get(o);

                            // 替换了
                            final Constructor<ExtendUrlSpan> urlSpanConstructor = ExtendUrlSpan.class.getConstructor(String.class);
                            urlSpanConstructor.setAccessible(true);

                            // The new span carries only the URL string; the start, end and flags
                            // of the old span are kept because only the array slot changes.
                            ExtendUrlSpan urlSpan = urlSpanConstructor.newInstance(url.toString());

                            // spanArray is the same array object the field holds, so writing into
                            // it changes the live span list of the text without creating a new
                            // spannable.
                            spanArray[i] = urlSpan ;

                        }
                    }
                }
            }catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void append(CharSequence text, int start, int end) {
        super.append(text, start, end);
        // Runs after super so the spans of the text that now includes the appended part are
        // rewritten.
        replaceUrlSpans();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Runs after super so that getText returns the text just set.
        replaceUrlSpans() ;
    }



}
