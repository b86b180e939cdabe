/*
 * Shows a bottom-anchored dialog in which the user picks a start date and an end date. Two tab
 * labels switch between two overlaid pickers and echo the chosen dates. Confirm turns the picks
 * into a range from 00:00:00 on the start day to 23:59:59 on the end day, passes it to the
 * listener and closes. If the start is not before the end, it shows a toast instead. Both pickers
 * open on today and cannot go past the current time.
 */
package com.welsania.p2p.views;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welsania.p2p.IdRes;
import com.welsania.p2p.LayoutRes;
import com.welsania.p2p.StyleRes;
import com.welsania.p2p.support.Logger;
import com.welsania.pglive.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DateRangeDialogFragment extends DialogFragment {
    private TextView startText, endText;
    private DatePicker startPicker, endPicker;
    private OnDateRangeSelectedListener listener;


    private void selectStartTab(View view) {
        startText.setSelected(true);
        endText.setSelected(false);
        startPicker.setVisibility(View.VISIBLE);
        endPicker.setVisibility(View.INVISIBLE);
    }

    private void selectEndTab(View view) {
        startText.setSelected(false);
        endText.setSelected(true);
        startPicker.setVisibility(View.INVISIBLE);
        endPicker.setVisibility(View.VISIBLE);
    }

    /**
     * Picking the same day for both passes, since 00:00:00 is before 23:59:59; an end day earlier
     * than the start day fails. Calendar.set does not touch milliseconds, so they keep the value
     * from getInstance.
     */
    private void confirm(View view) {
        int startYear = startPicker.getYear();
        int startMonth = startPicker.getMonth();
        int startDayOfMonth = startPicker.getDayOfMonth();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(startYear, startMonth, startDayOfMonth, 00, 00, 00);

        Logger.info("Test", "start:" + DateUtils.formatCalendar(startCalendar));

        int endYear = endPicker.getYear();
        int endMonth = endPicker.getMonth();
        int endDayOfMonth = endPicker.getDayOfMonth();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(endYear, endMonth, endDayOfMonth, 23, 59, 59);

        Logger.info("Test", "end:" + DateUtils.formatCalendar(endCalendar));

        // A null listener still lets the dialog close.
        if (startCalendar.before(endCalendar)) {
            if (getListener() != null) {
                getListener().onDateRangeSelected(startCalendar, endCalendar);
            }
            dismiss();
        } else {
            Toast.makeText(getContext(), "开始时间不能晚于结束时间", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * DatePicker months are zero-based, so March arrives as 2 and is shown as 3月.
     */
    private void onStartDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // 处理日期选择事件
        showStartDate(year, monthOfYear + 1, dayOfMonth);
    }

    private void onEndDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // 处理日期选择事件
        showEndDate(year, monthOfYear + 1, dayOfMonth);
    }

    /**
     * Expects a one-based month.
     */
    private void showEndDate(int year, int monthOfYear, int dayOfMonth) {
        endText.setText(year + "年" + monthOfYear + "月" + dayOfMonth + "日");
    }

    private void showStartDate(int year, int monthOfYear, int dayOfMonth) {
        startText.setText(year + "年" + monthOfYear + "月" + dayOfMonth + "日");
    }

    /**
     * The listener is kept only in a field, not in the fragment arguments, so a fragment recreated
     * by the system has none. confirm tolerates that.
     */
    public static void show(FragmentActivity activity, OnDateRangeSelectedListener listener) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        DateRangeDialogFragment dialogFragment = new DateRangeDialogFragment();
        dialogFragment.setListener(listener);
        dialogFragment.show(ft, "tag");
    }

    /**
     * The dialog's window exists by onStart, so its attributes are changed here. Tapping outside
     * cancels the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 获取 window 对象，
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.gravity = Gravity.BOTTOM;


        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 设置 进入和退出的效果。
        lParams.windowAnimations = StyleRes.dialogAnimStyle;

        // 重新设置 属性。
        window.setAttributes(lParams);
    }

    /**
     * Both labels show today's date with a one-based month, while the pickers take the zero-based
     * month from Calendar directly.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        startText = view.findViewById(IdRes.startText);
        endText = view.findViewById(IdRes.endText);

        showStartDate(year, monthOfYear + 1, dayOfMonth);
        showEndDate(year, monthOfYear + 1, dayOfMonth);
        startText.setOnClickListener(v -> selectStartTab(v));
        endText.setOnClickListener(v -> selectEndTab(v));
        View confirm = view.findViewById(IdRes.confirm);
        confirm.setOnClickListener(v -> confirm(v));
        startPicker = view.findViewById(IdRes.startPicker);
        endPicker = view.findViewById(IdRes.endPicker);

        startText.setSelected(true);
        endText.setSelected(false);
        // INVISIBLE rather than GONE keeps the hidden picker's space, so switching tabs does not
        // shift the layout. selectStartTab and selectEndTab follow the same rule.
        endPicker.setVisibility(View.INVISIBLE);

        startPicker.init(year, monthOfYear, dayOfMonth, (picker, pickedYear, pickedMonth, pickedDay) -> {
            onStartDateChanged(picker, pickedYear, pickedMonth, pickedDay);
        });
        endPicker.init(year, monthOfYear, dayOfMonth, (picker, pickedYear, pickedMonth, pickedDay) -> {
            onEndDateChanged(picker, pickedYear, pickedMonth, pickedDay);
        });

        // Caps both pickers at the moment the view is created.
        startPicker.setMaxDate(new Date().getTime());
        endPicker.setMaxDate(new Date().getTime());
    }

    public interface OnDateRangeSelectedListener {
        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    public OnDateRangeSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnDateRangeSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * setStyle has to run before the dialog is created, which happens after onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置对话框样式和主题
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.dialogStyle);
    }

    /**
     * attachToRoot is false because the DialogFragment adds the view to its dialog itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.dateRangeDialog, container, false);
    }
}
