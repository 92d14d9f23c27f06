/*
 * Turns recorded two-channel temperature data from raw device bytes, stored record files or WS
 * graph data into per-channel XYSeries, and draws them with a GraphEngine chart inside this
 * fragment's layout. The setXxxGraphData methods fill m_xyOrg, set the unit and time-offset fields
 * they need, and rebuild the per-channel label index tables. updateGraph(0) then builds a new
 * engine, hands it the series, works out axis and pan ranges, and restores any guide line and
 * crosshair. Messages from the engine and the vertical scroll bar come back through mHandler into
 * handleMessage, which reruns these steps after zoom or pan. Axis bounds, the guide-line value and
 * the crosshair value persist between rebuilds, so callers reset them explicitly with
 * resetXYMaxMin and resetXYOrg.
 */
package com.lansatec.android.tdthermo.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.WsRecData;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.view.GraphEngine;
import com.lansatec.android.tdthermo.view.activity.GraphVirtScrollbar;

import java.util.TimeZone;

import org.achartengine.model.XYSeries;

/**
 * Implements Handler.Callback so that the fragment's own mHandler, which is given to the
 * GraphEngine and the scroll bar, sends their messages back into handleMessage.
 */
public class GraphFragment extends Fragment implements Handler.Callback{
    /**
     * Mode codes are stored in mGraphMode and passed to GraphEngine through create and
     * Sp_Set_GraphMode.
     */
    public static final int GraphMode_Normal = 0;
    public static final int GraphMode_Compact = 1;

    private Handler mParentHandler;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Stays null until the first updateGraph(0), which is why the mode setters and guide-line
     * methods check it before use; each full update replaces it.
     */
    private GraphEngine mShowGraph;
    private View mGraphView = null;
    private GraphVirtScrollbar mVScrollBar;

    /**
     * One series per channel slot. The raw loaders fill slots 0 and 1, and the WS loader fills up
     * to getChanNum slots. A Y value of Double.MAX_VALUE marks a missing sample, and empty series
     * are skipped everywhere.
     */
    private XYSeries m_xyOrg[] = new XYSeries[9];
    /**
     * Stays 0 until the layout listener sees a positive view width.
     */
    private int mFragmentWidth = 0;

    /**
     * Holds 13 or 14. 14 converts any channel whose own unit code is 13 or 14 with F = C*9/5+32.
     */
    private int mThUnit;
    /**
     * Offset in seconds; every loader multiplies it by 1000 and adds it to the millisecond X
     * value.
     */
    private long mTimeAdjust;

    /**
     * Passed to the engine through Sp_SetProtIntval on every full rebuild.
     */
    private double mProtIntval = 4.0;

    /**
     * Double.MAX_VALUE means no guide line has been placed yet; updateGraph and the 306/307
     * message only redraw or sync it when a real value is stored.
     */
    private double mGuideLineValue = Double.MAX_VALUE;
    /**
     * Double.MAX_VALUE means no crosshair. It is set from 302 messages in landscape, and landscape
     * rebuilds redraw it.
     */
    private double mCrossHairXValue = Double.MAX_VALUE;

    /**
     * For each channel, up to 500 point indices from Sb_Make_DaietIndex. A row whose first two
     * entries are both zero is treated by updateGraph as having no table.
     */
    private int	m_DietIndex[][] = new int[9][500];					//日付軸		テーブル1(番号)
    /**
     * Plot width in pixels without the left and right margins. It is set only by updateGraph(0);
     * while it is 0, Sb_Make_DaietIndex builds no table.
     */
    private int	mGraphAreaWidth;                                //	グラフエリアの幅
    /**
     * The X bounds start as a -MAX/MAX sentinel pair. updateGraph(0) takes a minimum of
     * -Double.MAX_VALUE to mean no range has been chosen yet and then computes the full data
     * range.
     */
    private double	m_XAxisMax = Double.MAX_VALUE;				        //X軸の最大値
    private double	m_XAxisMin = -Double.MAX_VALUE;			//X軸の最小値
    /**
     * Y bounds start at the same sentinels. Sb_AddWsOrg_Data and zoom or pan can narrow or widen
     * them.
     */
    private double	m_YAxisMax = Double.MAX_VALUE;				//Y軸の最大値
    private double	m_YAxisMin = -Double.MAX_VALUE;			//Y軸の最小値

    private int mGraphMode;

    /**
     * Per-channel unit codes. Only 13 or 14 allow the Fahrenheit conversion.
     */
    private int mUnit1 = 13;
    private int mUnit2 = 13;

    private final int Recv_Recdata = 1000;
    /**
     * Padding added below the lowest and above the highest Y. For example, data spanning 20 to 30
     * gives an axis from 10 to 40.
     */
    private final double YMargine = 10;

    /**
     * Fills every slot with an empty untitled series, so getItemCount checks never meet null.
     */
    public GraphFragment() {
        // Required empty public constructor
        for(int i=0; i< m_xyOrg.length; i++)
            m_xyOrg[i] = new XYSeries("", 0);

        for(int i=0; i< 9; i++)
            for(int j=0; j< 500; j++)
                m_DietIndex[i][j] = 0;
        // Compact mode has to be requested through one of the setters.
        mGraphMode = GraphMode_Normal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated layout has to contain R.id.graph1, because updateGraph places the chart
        // view there.
        View v = inflater.inflate(R.layout.fragment_graph, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // updateGraph looks up the chart container through this view. Before it is set, a rebuild
        // fails inside updateGraph's catch block.
        mGraphView = view;

        // The width is only known after layout, so a global-layout listener records it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFragmentWidth = getView().getWidth();
                if(mFragmentWidth > 0) {
                    // The listener is removed only after a positive width is seen, so zero-width
                    // layout passes keep it waiting.
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns 0 until the first layout with a nonzero width.
     */
    public int getFragmentWidth()
    {
        return mFragmentWidth;
    }

    /**
     * Receives copies of 302 messages in landscape. It must be set before such a message arrives.
     */
    public void setParentHandler(Handler handler)
    {
        mParentHandler = handler;
    }

    /**
     * Changes the mode without redrawing. Use the _and_Redraw or _and_ResetRedraw variants to see
     * the change.
     */
    public void setGraphMode(int mode)
    {
        mGraphMode = mode;
        if(mShowGraph != null)
            mShowGraph.Sp_Set_GraphMode(mode);
    }


    // グラフモード設定して描画
    public void setGraphMode_and_Redraw(int mode)
    {
        // The rebuild still draws any earlier crosshair. Clearing the value afterwards stops later
        // rebuilds from restoring it.
        mGraphMode = mode;
        if(mShowGraph != null) {
            mShowGraph.Sp_Set_GraphMode(mode);
            updateGraph(0);
            mCrossHairXValue = Double.MAX_VALUE;
        }

    }

    // グラフモード設定して範囲再設定する
    public void setGraphMode_and_ResetRedraw(int mode)
    {
        // Widens the current X range to at least channel 0's full span; it never narrows. For
        // example, a zoomed range of 1000..2000 with channel 0 spanning 0..5000 becomes 0..5000.
        // Label tables are then rebuilt for the new range before the full redraw.
        mGraphMode = mode;
        if(mShowGraph != null) {
            mShowGraph.Sp_Set_GraphMode(mode);

            // ズーム範囲の再設定
            double tmp_mim_max[] = new double[2];
            if(m_xyOrg[0].getItemCount() != 0)
            {
                Sb_Get_Default_XRange(m_xyOrg[0], tmp_mim_max);

                if (tmp_mim_max[0] < m_XAxisMin)
                    m_XAxisMin = tmp_mim_max[0];
                if (tmp_mim_max[1] > m_XAxisMax)
                    m_XAxisMax = tmp_mim_max[1];
            }

            for (int i = 0; i < m_xyOrg.length; i++) {
                // 0件のときは次のデータへ
                if (m_xyOrg[i].getItemCount() == 0) {
                    continue;
                }
                // Uses mGraphAreaWidth from the previous full rebuild, because the rebuild below
                // has not run yet.
                Sb_Make_DaietIndex(m_xyOrg[i], m_XAxisMin, m_XAxisMax, i);
            }

            updateGraph(0);
        }

    }

    /**
     * Requires the activity's layout to contain R.id.vscroll_view. The scroll bar gets mHandler so
     * its 304/306/307 messages reach handleMessage, and then a default guide line is placed, which
     * happens only if an engine exists and the device is in landscape.
     */
    public void setVScrollBar()
    {
        mVScrollBar = (GraphVirtScrollbar)getActivity().findViewById(R.id.vscroll_view);
        mVScrollBar.setHandler(mHandler);

        updateHGuideLine_default();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // 300:ズーム 301:パン
        if((msg.what == 300) || (msg.what == 301))
        {
            // 300 and 301 recompute the visible ranges from the gesture and fully rebuild the
            // chart.
            Sb_ZoomAndPan_Do(msg.what);
        }else if(msg.what == 302)
        {
            // In landscape only, the crosshair position is forwarded to the parent and remembered.
            // A new Message is built because the one being handled still belongs to the Looper,
            // which recycles it after this returns. obj is expected to be a double[] with the X
            // value at index 0.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                Message message = new Message();
                message.what = msg.what;
                message.obj = msg.obj;

                mParentHandler.sendMessage(message);

                double[] xy = (double[])msg.obj;
                mCrossHairXValue = xy[0];
            }
        }else if(msg.what == 304)
        {
            // Inverts arg1 against 1000 before drawing, so arg1 0 draws at position 1000 and arg1
            // 1000 draws at position 0.
            updateHGuideLine(1000 -  msg.arg1);
        }else if((msg.what == 306) ||
                (msg.what == 307))
        {
            // Pushes the stored guide-line value back to the scroll bar together with the Y range
            // the engine is currently drawing. This happens only when both a scroll bar and a
            // placed value exist.
            if((mVScrollBar != null) && (mGuideLineValue != Double.MAX_VALUE)) {

                //縱向捲條
                double[] xRng = new double[2];
                double[] yRng = new double[2];

                mShowGraph.Sp_GetDrawRange(xRng, yRng);
                mVScrollBar.setYValue(mGuideLineValue,yRng[0],yRng[1]);
            }

        }

        return true;
    }

    /**
     * Clears the data and the label tables but keeps the axis bounds. Call resetXYMaxMin as well
     * so the next full rebuild recomputes the range from the new data.
     */
    public void resetXYOrg()
    {
        for(int i=0; i< m_xyOrg.length; i++)
            m_xyOrg[i] = new XYSeries("", 0);

        for(int i=0; i< 9; i++)
            for(int j=0; j< 500; j++)
                m_DietIndex[i][j] = 0;

    }

    /**
     * Restores the sentinels that tell updateGraph(0) to compute the full range from the data.
     */
    public void resetXYMaxMin()
    {
        m_XAxisMax = Double.MAX_VALUE;
        m_XAxisMin = -Double.MAX_VALUE;
        m_YAxisMax = Double.MAX_VALUE;
        m_YAxisMin = -Double.MAX_VALUE;
    }

    /**
     * The count includes gap points (Y = Double.MAX_VALUE) and any padding point added for
     * single-sample series.
     */
    public int getChDataNum(int ch){
        return m_xyOrg[ch].getItemCount();
    }

    /**
     * WS data is merged with the existing series rather than replacing them. The label tables are
     * built against the current X bounds, which are the sentinels on a fresh start, so they then
     * cover every point.
     */
    public void setWsGraphData(DeviceInfoWss dvWss, final WsRecData wsData){

        if (dvWss.isCelsiusMode()){
            mThUnit = 13;            //摂氏
        }else{
            mThUnit = 14;         //華氏
        }

        // Device local-time seconds plus the negated zone offset from getTimeAdjust. The loader
        // multiplies the sum by 1000 before adding it to each timestamp.
        mTimeAdjust = dvWss.getSecToLocaltime() + getTimeAdjust();

        // toValue yields the code that the loaders compare with 13 and 14.
        mUnit1 = dvWss.ch1().getType().toValue();
        mUnit2 = dvWss.ch2().getType().toValue();

        // 	WSグラフデータのセット
        Sb_AddWsOrg_Data(wsData);

        // 日付軸生成
        for (int i = 0; i < m_xyOrg.length; i++) {
            // 0件のときは次のデータへ
            if (m_xyOrg[i].getItemCount() == 0) {
                continue;
            }
            Sb_Make_DaietIndex(m_xyOrg[i], m_XAxisMin, m_XAxisMax, i);
        }
    }

    /**
     * Same as the device variant, but units and the time shift come from a stored record.
     */
    public void setWsGraphData(RecordFileEntity fileRec, final WsRecData wsData){
        if (fileRec.realmGet$isCelsius()){
            mThUnit = 13;            //摂氏
        }else{
            mThUnit = 14;         //華氏
        }

        mTimeAdjust = fileRec.secToLocaltime() + getTimeAdjust();

        mUnit1 = fileRec.realmGet$ch1Type();
        mUnit2 = fileRec.realmGet$ch2Type();

        // 	WSグラフデータのセット
        Sb_AddWsOrg_Data(wsData);

        // 日付軸生成
        for (int i = 0; i < m_xyOrg.length; i++) {
            // 0件のときは次のデータへ
            if (m_xyOrg[i].getItemCount() == 0) {
                continue;
            }
            Sb_Make_DaietIndex(m_xyOrg[i], m_XAxisMin, m_XAxisMax, i);
        }
    }

    /**
     * Reads units from the settings table, whose layout depends on its length: tables longer than
     * 64 bytes use one set of offsets, and shorter ones use another. It then replaces channels 0
     * and 1 with decoded samples.
     */
    public void setRawGraphData(final byte[] binRawVals, final byte[] binSetTbl, long recStartTime, long unixFailStart)
    {

        if (binSetTbl.length > 64) {
            //摂氏か華氏 ( 下位バイトの最上位ビットをみる)
            if ((binSetTbl[3] & 0x80) == 0x0) {
                mThUnit = 13;
            } else {
                mThUnit = 14;
            }

            //Unit情報
            byte chData = binSetTbl[30];

            // The unit bytes are signed, so a byte above 127 arrives as a negative value and never
            // matches 13 or 14.
            mUnit1 = chData;
            chData = binSetTbl[31];
            mUnit2 = chData;

        }else {

            //摂氏か華氏 ( 最下位ビットをみる)
            if ((binSetTbl[16] % 2) == 0) {
                mThUnit = 13;
            } else {
                mThUnit = 14;
            }

            byte chData = binSetTbl[42];
            mUnit1 = chData;
            chData = binSetTbl[43];
            mUnit2 = chData;
        }

        // Here the supplied unixFailStart replaces the secToLocaltime value used by the other
        // loaders.
        mTimeAdjust = unixFailStart + getTimeAdjust();

        // 	ローグラフデータのセット
        Sb_AddOrg_Data(binRawVals, binSetTbl, recStartTime);

        // 日付軸生成
        for (int i = 0; i < m_xyOrg.length; i++) {
            // 0件のときは次のデータへ
            if (m_xyOrg[i].getItemCount() == 0) {
                continue;
            }
            Sb_Make_DaietIndex(m_xyOrg[i], m_XAxisMin, m_XAxisMax, i);
        }
    }

    /**
     * The record's trzPath file provides channels 0 and 1. A channel whose data cannot be read
     * keeps its previous series.
     */
    public void setRawGraphData(RecordFileEntity fileRec)
    {

        //摂氏か華氏
        if (fileRec.realmGet$isCelsius()) {
            mThUnit = 13;
        } else {
            mThUnit = 14;
        }

        //Unit情報
        mUnit1 = fileRec.realmGet$ch1Type();
        mUnit2 = fileRec.realmGet$ch2Type();


        mTimeAdjust = fileRec.secToLocaltime() + getTimeAdjust();

        // 	ローグラフデータのセット
        Sb_AddOrg_Data(fileRec);

        // 日付軸生成
        for (int i = 0; i < m_xyOrg.length; i++) {
            // 0件のときは次のデータへ
            if (m_xyOrg[i].getItemCount() == 0) {
                continue;
            }
            Sb_Make_DaietIndex(m_xyOrg[i], m_XAxisMin, m_XAxisMax, i);
        }


    }

    /**
     * flg 0 rebuilds the whole chart, and any other value only repaints it. In both cases,
     * landscape mode then restores the guide line and crosshair. Any exception is caught and only
     * logged, so callers never see a failure.
     */
    public void updateGraph(int flg)
    {
        try {
            if (flg == 0) {

                // A fresh engine on each full rebuild. Zoom state is carried only through the
                // fragment's own axis fields.
                mShowGraph = new GraphEngine(getResources());
                mShowGraph.create(getActivity(), mHandler, mGraphMode);

                LinearLayout layout = (LinearLayout)mGraphView.findViewById(R.id.graph1);
                layout.removeAllViews();
                layout.addView(mShowGraph.m_view);

                int[] margins = mShowGraph.m_renderer.getMargins();
                // Subtracts margins [1] and [3], the left and right entries of achartengine's top,
                // left, bottom, right order. For example, a measured width of 1080 with margins of
                // 20 and 30 gives 1030.
                int width = layout.getMeasuredWidth() - (margins[1] + margins[3]);
                mGraphAreaWidth = width;
                mShowGraph.Sp_SetGraphAreaWidth(width);

                // グラフエンジンにデータを渡す
                for (int i = 0; i < m_xyOrg.length; i++) {
                    // 0件のときは次のデータへ
                    if (m_xyOrg[i].getItemCount() == 0) {
                        continue;
                    }

                    // The engine receives the same series objects by reference, so later edits to
                    // m_xyOrg are visible to it.
                    mShowGraph.m_xyOrg[i] = m_xyOrg[i];
                }

                // First draw: X comes from channels 0 to 3, Y comes from all nine slots plus
                // YMargine, and the label tables are rebuilt with the width just measured.
                if (m_XAxisMin == -Double.MAX_VALUE) {
                    // 最初は全範囲を得る
                    double[] tmp_mim_max = new double[2];

                    //X軸範囲		// XY
                    m_XAxisMin = Double.MAX_VALUE;
                    m_XAxisMax = -Double.MAX_VALUE;
                    for (int i = 0; i < 4; i++) {
                        // 0件のとき
                        if (m_xyOrg[i].getItemCount() == 0) {
                            continue;
                        }
                        Sb_Get_Default_XRange(m_xyOrg[i], tmp_mim_max);

                        if (tmp_mim_max[0] < m_XAxisMin)
                            m_XAxisMin = tmp_mim_max[0];
                        if (tmp_mim_max[1] > m_XAxisMax)
                            m_XAxisMax = tmp_mim_max[1];
                    }
                    //Y軸範囲		// XY

                    double[] yRange = new double[2];
                    Sb_GetAllSerias_Y_MinMax(yRange);
                    m_YAxisMin = yRange[0] - YMargine;
                    m_YAxisMax = yRange[1] + YMargine;

                    // 日付軸生成
                    for (int i = 0; i < m_xyOrg.length; i++) {
                        // 0件のときは次のデータへ
                        if (m_xyOrg[i].getItemCount() == 0) {
                            continue;
                        }
                        Sb_Make_DaietIndex(m_xyOrg[i], m_XAxisMin, m_XAxisMax, i);

                    }
                }

                // The engine takes maximum before minimum for each axis.
                mShowGraph.Sp_SetRange(m_XAxisMax, m_XAxisMin, m_YAxisMax, m_YAxisMin);


                for (int i = 0; i < m_xyOrg.length; i++) {
                    // 0件のときは次のデータへ
                    if (m_xyOrg[i].getItemCount() == 0) {
                        continue;
                    }

                    // 記録データ描画
                    if ((m_DietIndex[i][0] == 0) && (m_DietIndex[i][1] == 0)) {    //初期化された情報かチェック
                        mShowGraph.Sp_MakeDrawData(i, m_xyOrg[i].getTitle(), true, false);  // DietArrayなし
                    } else {
                        mShowGraph.Sp_MakeDrawData(i, m_xyOrg[i].getTitle(), true, true); // DietArrayあり
                    }
                }

                //クロスヘア
                mShowGraph.Sp_MakeCrossHair();

                //描点線
                for (int i = 0; i < 4; i++) {
                    // 0件のときは次のデータへ
                    if (m_xyOrg[i].getItemCount() == 0) {
                        continue;
                    }
                    // 記録データ描画
                    mShowGraph.Sp_MakeDataPoint(i);
                }

                //HGuideLine
                mShowGraph.Sp_MakeHGuideLine();


                mShowGraph.Sp_SetProtIntval(mProtIntval);
                mShowGraph.Sp_SetParam();

                //文字角度
                if (m_YAxisMin > 1000)
                {
                    mShowGraph.m_renderer.setYLabelsAngle(45);
                }else {
                    mShowGraph.m_renderer.setYLabelsAngle(0);
                }

                mShowGraph.Sp_SetDietParam(m_DietIndex);

                //データ表示範囲設定
                double[] mDrange = new double[2];
                mDrange[0] = m_XAxisMin;
                mDrange[1] = m_XAxisMax;

                //表示するデータ生成
                for (int i = 0; i < 4; i++) {
                    // 0件のときは次のデータへ
                    if (m_xyOrg[i].getItemCount() == 0) {
                        continue;
                    }
                    mShowGraph.Sp_Daiet_Data(m_xyOrg[i], i, mDrange);   // 日付軸に合う様にデータを作る
                }

                double[] xRng = new double[2];
                double[] yRng = new double[2];
                double[] yDspRng = new double[2];

                // If the displayed Y range comes back as untouched sentinels, it is recomputed
                // from all the data without the X limit.
                mShowGraph.Sp_GetDataRange(xRng, yRng);
                mShowGraph.Sp_GetDspDataRange(yDspRng, yRng);
                if ((yRng[0] == Double.MAX_VALUE) && (yRng[1] == -Double.MAX_VALUE)) {   // 表示データーの内部でおさまる
                    mShowGraph.Sp_GetDspDataRange_NoXLimit(yDspRng, yRng);        // 全データーより求める
                }

                //パンの範囲設定 x
                double[] pRng = new double[4];

                // X pan limits extend the data range by 10% of the visible width on each side, but
                // never fall inside the visible range. For example, visible 1000..2000 with data
                // 0..5000 gives -100..5100, while data 1200..1800 gives 1100..1900, which is then
                // clamped to 1000..2000.
                pRng[0] = xRng[0] - (m_XAxisMax - m_XAxisMin) * 0.1;
                pRng[1] = xRng[1] + (m_XAxisMax - m_XAxisMin) * 0.1;
                if (pRng[0] > m_XAxisMin) {
                    pRng[0] = m_XAxisMin;
                }
                if (pRng[1] < m_XAxisMax) {
                    pRng[1] = m_XAxisMax;
                }

                //パンの範囲設定 y
                pRng[2] = yRng[0] - (m_YAxisMax - m_YAxisMin) * 0.9;
                pRng[3] = yRng[1] + (m_YAxisMax - m_YAxisMin) * 0.9;
                if (pRng[2] > m_YAxisMin) {
                    pRng[2] = m_YAxisMin - 1;
                }
                if (pRng[3] < m_YAxisMax) {
                    pRng[3] = m_YAxisMax + 1;
                }

                mShowGraph.m_renderer.setPanLimits(pRng);

                // achartengine's selectable buffer is the touch radius in pixels used to pick a
                // data point.
                int zoomRadius = 100;
                mShowGraph.m_renderer.setSelectableBuffer(zoomRadius);
            } else {
                // A repaint only. Ranges, series and label tables stay as they were.
                mShowGraph.m_view.repaint();
            }


            //横線の再描画
            Configuration config =getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                //縦向捲条初期化
                if(mVScrollBar != null) {
                    // R.id.myscroll_layout must exist in the activity. Its width and a 50 dp top
                    // offset size the scroll bar before the remembered guide line is redrawn.
                    LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.myscroll_layout);
                    int height = Sb_Get_VVar_Margine();
                    mVScrollBar.setParam(height, layout.getWidth());
                    if(mGuideLineValue != Double.MAX_VALUE) {
                        mShowGraph.Sb_DrawHGuideLine(mGuideLineValue);
                    }
                }
            }

            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Restores the crosshair remembered from the last landscape 302 message.
                if(mCrossHairXValue != Double.MAX_VALUE)
                {
                    mShowGraph.Sb_DrawCrossHair(mCrossHairXValue);
                }
            }
        }catch (Exception e){
            LogUtil.d("");
        }
    }

    /**
     * The engine converts the slider position into a Y value and draws the line there. The value
     * is stored, and the scroll bar shows it, only when a scroll bar exists. All of this happens
     * in landscape with an engine present.
     */
    public void updateHGuideLine(int y_pos)
    {
        Configuration config =getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(mShowGraph != null) {
                double value = mShowGraph.Sb_DrawHGuideLine(y_pos);
                updateGraph(1);
                if (mVScrollBar != null) {
                    mVScrollBar.setYValue(value);
                    mGuideLineValue = value;
                    updateGraph(1);
                }
            }
        }
    }

    /**
     * Redraws the stored guide line after a rebuild, for example after zoom or pan, and then
     * repaints. Nothing is drawn if no value has been stored yet.
     */
    public void updateHGuideLine_current()
    {
        Configuration config =getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(mShowGraph != null) {
                if (mGuideLineValue != Double.MAX_VALUE) {
                    mShowGraph.Sb_DrawHGuideLine(mGuideLineValue);
                }
                updateGraph(1);
            }
        }
    }

    /**
     * When no value is stored, the line is drawn at position 1000 and the engine's result is shown
     * on the scroll bar against the stored Y bounds. That result is not saved into
     * mGuideLineValue.
     */
    public void updateHGuideLine_default()
    {
        Configuration config =getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(mShowGraph != null) {
                double value = mGuideLineValue;
                if (mGuideLineValue == Double.MAX_VALUE) {
                    value = mShowGraph.Sb_DrawHGuideLine(1000);
                }
                updateGraph(1);
                if (mVScrollBar != null) {
                    mVScrollBar.setYValue(value, m_YAxisMin, m_YAxisMax);
                }
            }
        }
    }

    //-------------X軸デフォルト範囲を得る
    private void Sb_Get_Default_XRange(final XYSeries xy, double xRng[])
    {

        // Reads the series' own tracked minimum and maximum X, without scanning its points.
        xRng[0] = xy.getMinX();
        xRng[1] = xy.getMaxX();
    }

    ///----------------------------------------
    //すべてのデータをもとにしてY最大値から最小値を求める
    public void Sb_GetAllSerias_Y_MinMax(double minmax[]) {
        //------求めるもの最大値（-Max,+Max)で初期化

        double local_max = -Double.MAX_VALUE;
        // Starts from the opposite extremes. If every point is a gap or every slot is empty, the
        // result stays minimum = Double.MAX_VALUE and maximum = -Double.MAX_VALUE.
        double local_min = Double.MAX_VALUE;

        //--- チャンネル別ループ　0..maxCh
        for (int chPnt = 0; chPnt < m_xyOrg.length; chPnt++) {
            // 0件のときは次のデータへ
            if (m_xyOrg[chPnt].getItemCount() == 0) {
                continue;
            }
            //xyOrg全データの Ｙ最大値、Ｙ最小値を更新
            for (int jcnt = 0; jcnt < m_xyOrg[chPnt].getItemCount(); jcnt++) {
                // Gap samples hold Double.MAX_VALUE and would otherwise become the maximum.
                if (m_xyOrg[chPnt].getY(jcnt) == Double.MAX_VALUE) {
                    //この段は「無し」なので読み飛ばし
                    continue;
                }
                if (m_xyOrg[chPnt].getY(jcnt) > local_max) {
                    local_max = m_xyOrg[chPnt].getY(jcnt);
                }
                if (m_xyOrg[chPnt].getY(jcnt) < local_min) {
                    local_min = m_xyOrg[chPnt].getY(jcnt);
                }
            }
        }
        //最大値、最小値を返す
        minmax[0] = local_min;
        minmax[1] = local_max;
    }

    //-------------日付軸生成(★X軸の値指定)
    private void Sb_Make_DaietIndex(XYSeries xyIn, double xMinA, double xMaxA, int ch) {
        // Builds label positions for one channel. kstart is the last point left of xMinA, knum_max
        // is the first point right of xMaxA (or the final point), and their difference knum is the
        // span. About width/10 evenly spaced indices are then stored from kstart on.
        double xValTmp;
        int knum = 0;
        int knum_max = 0;
        int kstart = 0;
        int labelCnt = 0;

        // 初期化
        for (int i = 0; i < 500; i++) {
            m_DietIndex[ch][i] = 0;
        }

        // 初期値は最終点
        knum_max = xyIn.getItemCount() - 1;

        // 範囲指定
        for (int i = 0; i < xyIn.getItemCount(); i++) {
            // The scan stops at the first point beyond xMaxA, so it relies on X values rising with
            // the index.
            xValTmp = xyIn.getX(i);
            if (xValTmp < xMinA) {
                kstart = i;
            } else if (xValTmp > xMaxA) {
                knum_max = i;
                break;
            }
        }
        knum = knum_max - kstart;

        int dcnt = 0;

        int mainGraphWidth = mGraphAreaWidth;
        int fai = 5;
        int div = 4;
        // 表示準備
        int linecnt = 0;

        if (mainGraphWidth != 0) {

            // Equals width/40. For example, a width of 1000 gives 25, and 500 points then give
            // linecnt 20.
            int interval = (int) (mainGraphWidth / (double) fai / (double) div / 2.0);
            linecnt = 0;
            if (knum % interval == 0) {
                linecnt += knum / interval;
            } else {
                linecnt += knum / interval;
            }
            // Spans of about two intervals or fewer leave the row all zeros, which updateGraph
            // reads as no table.
            if (linecnt <= 2) {
                return;
            }

            // The step dcnt is knum divided by width/10, rounded up. For example, width 1000 and
            // knum 500 give interval 100 and step 5, so indices 0, 5, 10 up to 495 are stored, 100
            // entries in all.
            interval = mainGraphWidth / 10;
            // 表示ラベル数
            if (knum % interval == 0) {
                dcnt = knum / interval;
            } else {
                dcnt = knum / interval;
                dcnt++;
            }
            for (int i2 = kstart; i2 < (knum + kstart); i2 += dcnt) {
                m_DietIndex[ch][labelCnt] = i2;
                labelCnt++;
            }
        }
    }

    //-------------ZoomまたはPan完了時のデータ再計算（内部パラメータの再計算）
    // （ズーム、パン処理が終了してから呼ばれる処理）
    private void Sb_ZoomAndPan_Do(int arg1) {
        // The engine works out the new visible window from the touch gesture, using 300 for zoom
        // and any other code for pan. X is always taken. Y is taken only when the engine did not
        // return the Double.MAX_VALUE sentinel.
        double[] xrng = new double[2];
        double[] yrng = new double[2];
        // ドラッグ後の表示領域を取得（タッチイベントからの逆算）

        if(arg1 == 300)
            mShowGraph.Sp_GetDrawAreaInfo_Zoom(xrng, yrng, m_DietIndex);
        else {
            mShowGraph.Sp_GetDrawAreaInfo_Pan(xrng, yrng, m_DietIndex);
        }

        m_XAxisMin = xrng[0];
        m_XAxisMax =xrng[1];

        if(yrng[0] != Double.MAX_VALUE) {
            m_YAxisMin = yrng[0];
            m_YAxisMax = yrng[1];
        }

        //最小最大もデータから乖離できないように修正
        //ZOOM時
        if(arg1 == 300) {
            // Only zoom is clamped to the data's X extent. Pan can move the window past the data,
            // up to the pan limits.
            double[] dataRange = new double[2];
            double[] dataRange_y = new double[2];

            mShowGraph.Sp_GetDataRange(dataRange, dataRange_y);

            if (m_XAxisMin < dataRange[0]) {
                m_XAxisMin = dataRange[0];
            }
            if (m_XAxisMax > dataRange[1]) {
                m_XAxisMax = dataRange[1];
            }
        }

        //再表示
        updateGraph(0);

        updateHGuideLine_current();
    }

    private int Sb_Get_VVar_Margine()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // 50 dp in pixels. For example, a density of 2.0 gives 100.
        int  top = (int)(metrics.density * 50.0 );
        return top;
    }

    // タイムゾーンの時差（秒）
    private long getTimeAdjust(){

        TimeZone tz = TimeZone.getDefault();
        // センサーから取得されるUnix時間は実際の時間に合わないのでタイムゾーン別の時差を補正する
        long timeAdjust = 0L - tz.getOffset(System.currentTimeMillis())/1000L; //トータルのタイムオフセットを出す
        return timeAdjust;
    }

    // xyOrgのデータ表示
    private void Sb_Dsp_xyOrg(int ch)
    {
        // Logs the first 10 points and the last 9. For example, with 100 points it logs indices 0
        // to 9 and 91 to 99. X is divided by 1000 to give seconds for the time string.
        int count = m_xyOrg[ch].getItemCount();
        String str = "";

        for(int i = 0 ; i  < count; i++)
        {
            // 先頭と末尾の10件を対象
            if( (i < 10) ||
                (i > (count - 10)) )
            {
                long xval = (long)(m_xyOrg[ch].getX(i) / 1000);
                double yval = m_xyOrg[ch].getY(i);
                str = String.format("[%d]%s(%d) %.1f",
                                    i,
                                    AppCommon.Sa_GetTimeStr(xval, "yyyy/MM/dd HH:mm:ss"),
                                    xval,
                                    yval);
                LogUtil.d(str);
            }
        }
    }

    // ローデータ表示
    private void Sb_Dsp_RawData(final byte[] data)
    {
        int read_cnt = 0, l_bytes = 0;
        int bytes_cnt = data.length;
        // Each record is 4 bytes holding two 2-byte values, one per channel.
        int raw_cnt = bytes_cnt / 4;

        int upper = 0, lower = 0;
        String str = "";


        for (read_cnt = 0; read_cnt < raw_cnt; read_cnt++) {
            // 先頭と末尾の10件を対象
            if( (read_cnt < 10) ||
                (read_cnt > (raw_cnt - 10)) ) {
                upper = AppCommon.Sa_Conv2ByteToInt(data[l_bytes]     , data[l_bytes + 1]);
                lower = AppCommon.Sa_Conv2ByteToInt(data[l_bytes + 2] , data[l_bytes + 3]);

                str = String.format("[%d](%d, %d)", read_cnt, upper, lower);
                l_bytes += 4;
                LogUtil.d(str);
            }
        }
    }
    private String Sb_Get_XYTime(double xval)
    {
        String ret = "";
        // X values are milliseconds, so they are divided by 1000 before formatting as seconds.
        long ltime = (long)(xval / 1000);
        ret = String.format("%s", AppCommon.Sa_GetTimeStr(ltime, "yyyy/MM/dd HH:mm:ss"));

        return ret;
    }

    //-----------------------------------------------------------------------------------
    //	WSのグラフデータ格納＆ローレンジよりその間を求め、グラフに表示するための形にする
    //		引数1：WSグラフデータ
    //-----------------------------------------------------------------------------------
    private void Sb_AddWsOrg_Data(final WsRecData recvWsData){

        // Builds a new series for each channel reported by the WS data. Channels 0 and 1 get the
        // unit conversion, while channels 2 and 3 copy ch3Data and ch4Data unchanged. The previous
        // points of each slot are added after the received ones, and the result replaces the slot.
        double AddChData = 0;

        int chCnt = recvWsData.getChanNum();

        double xtime = 0;

        //--- im_xyOrgのチャンネル別データに加える
        for (int ch = 0; ch < chCnt; ch++) {

            XYSeries tmpOriginal = new XYSeries(m_xyOrg[ch].getTitle(), 0);

            int count = recvWsData.getWsGraphData().size();
            for (int i = 0; i < count; i++) {
                // date plus the time shift in milliseconds.
                xtime = (recvWsData.getWsGraphData().get(i).date + mTimeAdjust * 1000);

                if(ch == 0){

                    //---  chデータが有効？  Double.MAX_VALUEなら無効
                    //
                    if (recvWsData.getWsGraphData().get(i).ch1Data == Double.MAX_VALUE){
                        //No Effect Data
                        AddChData = Double.MAX_VALUE;
                    } else{
                        //--- 有効なデータを取り込むが、摂氏・華氏変換を行う

                        if (((mUnit1 == 14) || (mUnit1 == 13)) && (mThUnit == 14)){
                            // For example, 25.0 becomes 77.0 when Fahrenheit is selected.
                            AddChData = (double) recvWsData.getWsGraphData().get(i).ch1Data * 9 / 5 + 32;
                        }else{
                            AddChData = recvWsData.getWsGraphData().get(i).ch1Data;
                        }
                    }

                    //--- xyOrgの指定チャンネルの箇所へＸ日時データと単位ごとの摂氏・華氏化対応Ｙデータを追加
                    if (AddChData == Double.MAX_VALUE){
                        //No Effect Data
                        tmpOriginal.add((double) (xtime), AddChData);
                    } else{
                        tmpOriginal.add((double) (xtime), AddChData);
                    }

                }else if(ch == 1){
                    //
                    //---  chデータが有効？  Double.MAX_VALUEなら無効
                    if (recvWsData.getWsGraphData().get(i).ch2Data != Double.MAX_VALUE){
                        //--- 有効なデータを取り込むが、摂氏・華氏変換を行う
                        if (((mUnit2 == 14) || (mUnit2 == 13)) && (mThUnit == 14)){
                            AddChData = (double) recvWsData.getWsGraphData().get(i).ch2Data * 9 / 5 + 32;
                        }else{
                            AddChData = recvWsData.getWsGraphData().get(i).ch2Data;
                        }
                    }else{
                        //--- chデータが無効のときは、そのまま
                        AddChData = Double.MAX_VALUE;
                    }

                    //--- xyOrgの指定チャンネルの箇所へＸ日時データと単位ごとの摂氏・華氏化対応Ｙデータを追加
                    if (AddChData == Double.MAX_VALUE){
                        tmpOriginal.add((double) (xtime), AddChData);
                    }else{
                        tmpOriginal.add((double) (xtime), AddChData);
                    }

                }else if(ch == 2){

                    //--- xyOrgのch2データ箇所へＸ日時データとch3データ（そのまま）を追加
                    tmpOriginal.add((double) (xtime), (double) (recvWsData.getWsGraphData().get(i).ch3Data));

                }else if(ch == 3){
                    //--- xyOrgのch3データ箇所へＸ日時データとch4データ（そのまま）を追加
                    tmpOriginal.add((double) (xtime), (double) (recvWsData.getWsGraphData().get(i).ch4Data));
                }
            }
            //１データしかないと折れ線が表示されないことへの対策
            if (tmpOriginal.getItemCount() == 1) {
                // A lone point gets a gap point 600 later on the X axis. The gap point adds no Y
                // value but gives the series two entries.
                tmpOriginal.add((double) (xtime + 600), Double.MAX_VALUE);
            }

            // 元データがある場合は追加 XY
            if (m_xyOrg[ch].getItemCount() != 0) {
                for (int i = 0; i < m_xyOrg[ch].getItemCount(); i++) {
                    tmpOriginal.add(m_xyOrg[ch].getX(i), m_xyOrg[ch].getY(i));
                }
            }

            //originalRecの元データにWSグラフデータを追加
            m_xyOrg[ch] = tmpOriginal;
        }
        double[] minmax = new double[2];
        Sb_GetAllSerias_Y_MinMax(minmax);
        //縦軸範囲設定
        if (minmax[0] < m_YAxisMin)
        {
            m_YAxisMin = minmax[0] - YMargine;
            LogUtil.d(String.format("m_YAxisMin = %.1f",m_YAxisMin));
        }
        if (minmax[1] > m_YAxisMax)
        {
            m_YAxisMax = minmax[1] + YMargine;
            LogUtil.d(String.format("m_YAxisMax = %.1f",m_YAxisMax));
        }
    }

    //-------------------------------------------------------------------------------------------------------
    //	ローデータ格納＆ローレンジよりその間を求め、格納する
    //		引数1：ローデータ
    //		引数2：設定テーブル
    //		引数3：記録開始時刻
    //-------------------------------------------------------------------------------------------------------
    private void Sb_AddOrg_Data(final byte[] binRawVals, final byte[] binSetTbl, long recStartTime) {
        int raw_cnt = 0;
        int rec_interval = 0;


        // チャンネル数
        int	 csvChCnt = 2;


        // 設定テーブルからデータ数と記録間隔を得る
        if (binSetTbl.length > 64) {
            // The sample count per channel is the byte count read from the table divided by 4,
            // because two channels each take 2 bytes per record. For example, 4000 bytes give 1000
            // samples. Both layouts read the interval from bytes 0 and 1.
            raw_cnt = (int) AppCommon.Sa_Conv4ByteToInt(binSetTbl[22], binSetTbl[23], binSetTbl[24], binSetTbl[25]) / 2 / 2;

            rec_interval = (int)AppCommon.Sa_Conv2ByteToInt(binSetTbl[0], binSetTbl[1]);

        }else {
            raw_cnt = (int) AppCommon.Sa_Conv2ByteToInt(binSetTbl[30], binSetTbl[31]) / 2 / 2;

            rec_interval = (int)AppCommon.Sa_Conv2ByteToInt(binSetTbl[0], binSetTbl[1]);
        }

        //------- データ格納
        double xtime = 0;
        int read_cnt = 0, l_bytes = 0;
        double upper = 0;
        double AddChData = 0;

        //--- im_xyOrgのチャンネル別データに加える
        for (int ch = 0; ch < csvChCnt; ch++) {
            XYSeries tmpOriginal = new XYSeries(m_xyOrg[ch].getTitle(), 0);
            // Samples are interleaved: channel 0 starts at offset 0, channel 1 at offset 2, and
            // each record takes 4 bytes.
            l_bytes = 2 * ch;                //ChのOffset
            upper = 0;

            //--- RawDataすべてのデータを出力
            for (read_cnt = 0; read_cnt < raw_cnt; read_cnt++) {
                // For example, a start of 1000000 s with an interval of 60 gives sample 2 at
                // 1000120000 ms before the time shift is added.
                xtime = (recStartTime + (read_cnt * rec_interval)) * 1000;
                xtime = xtime + mTimeAdjust * 1000;

                // 上位バイト下位バイトの結合
                upper = AppCommon.Sa_Conv2ByteToSigned(binRawVals[l_bytes], binRawVals[l_bytes + 1]);

                if (ch == 0) {
                    //--- 無効値(-4370)でなければ温度に変換
                    if (upper != -4370) {
                        // upper is a double, so the division keeps decimals. For example, a raw
                        // 1250 gives 25.0, and -4370 is the invalid marker.
                        AddChData = (upper - 1000) / 10;
                        // 華氏／摂氏変換
                        if (((mUnit1 == 14) || (mUnit1 == 13)) && (mThUnit == 14)) {
                            AddChData = AddChData * 9 / 5 + 32;
                        }
                    } else {
                        //--- chデータが「-4370」のときは無効値として扱う
                        AddChData = Double.MAX_VALUE;
                    }
                    //--- xyOrgの指定チャンネルの箇所へＸ日時データと単位ごとの摂氏・華氏化対応Ｙデータを追加
                    if (AddChData == Double.MAX_VALUE) {
                        tmpOriginal.add((double) (xtime), AddChData);
                    } else {
                        tmpOriginal.add((double) (xtime), AddChData);
                    }

                } else if (ch == 1) {
                    //--- 無効値(-4370)でなければ温度に変換
                    if (upper != -4370) {
                        AddChData = (upper - 1000) / 10;
                        // 華氏／摂氏変換
                        if (((mUnit2 == 14) || (mUnit2 == 13)) && (mThUnit == 14)) {
                            AddChData = AddChData * 9 / 5 + 32;
                        }
                    } else {
                        //--- chデータが「-4370」のときは無効値として扱う
                        AddChData = Double.MAX_VALUE;
                    }

                    //--- xyOrgの指定チャンネルの箇所へＸ日時データと単位ごとの摂氏・華氏化対応Ｙデータを追加
                    if (AddChData == Double.MAX_VALUE) {
                        tmpOriginal.add((double) (xtime), AddChData);
                    } else {
                        tmpOriginal.add((double) (xtime), AddChData);
                    }

                }
                l_bytes += 4;       //_B_RawDataは２チャンネル１セットなので、4バイトずつアップ
            }

            //１データしかないと折れ線が表示されないことへの対策
            if (tmpOriginal.getItemCount() == 1) {
                // A single sample gets a gap point rec_interval later on the X axis, so the series
                // has two entries.
                tmpOriginal.add((double) (xtime + rec_interval), Double.MAX_VALUE);
            }
            //追加された元データをxyOrgの元データに格納
            m_xyOrg[ch] = tmpOriginal;
        }
    }

    //-------------------------------------------------------------------------------------------------------
    //	ファイル（ローデータ）格納＆ローレンジよりその間を求め、格納する
    //-------------------------------------------------------------------------------------------------------
    private void Sb_AddOrg_Data(RecordFileEntity fileRec){
        int raw_cnt = 0;
        int rec_interval = 0;


        // チャンネル数
        int	 csvChCnt = 2;


        // In stored files each channel has its own data block, so no interleaving offset is
        // needed.
        raw_cnt = fileRec.realmGet$dataCount(); //1chあたりのデータ数

        rec_interval = fileRec.realmGet$recIntervalSec();
        long recStartTime = fileRec.realmGet$firstDataUnixtime();

        //------- データ格納
        double xtime = 0;
        int read_cnt = 0, l_bytes = 0;
        double upper = 0;
        double AddChData = 0;

        //--- チャンネル別のローデータ
        byte[] arwData = null;

        //--- im_xyOrgのチャンネル別データに加える
        for (int ch = 0; ch < csvChCnt; ch++) {

            XYSeries tmpOriginal = new XYSeries(m_xyOrg[ch].getTitle(), 0);

            //--- RawData取り出し（読めないチャンネルは飛ばす）

            try {
                // A channel whose data cannot be read, or comes back null, is skipped and keeps
                // its previous series.
                arwData = AppCommon.Sa_RawData_from_LocalFile(fileRec.realmGet$trzPath(), ch);
                if (arwData == null){
                    continue;
                }
            }catch(Exception e){
                continue;
            }
            l_bytes = 0;
            upper = 0;

            //--- RawDataすべてのデータを出力
            for (read_cnt = 0; read_cnt < raw_cnt; read_cnt++) {
                // Built the same way as the device variant, using the record's first-sample time
                // and its interval in seconds.
                xtime = (recStartTime + (read_cnt * rec_interval)) * 1000;
                xtime = xtime + mTimeAdjust * 1000;

                // 上位バイト下位バイトの結合
                upper = AppCommon.Sa_Conv2ByteToSigned(arwData[l_bytes], arwData[l_bytes + 1]);

                if (ch == 0) {
                    //--- 無効値(-4370)でなければ温度に変換
                    if (upper != -4370) {
                        // Same decoding as the device data. For example, 1250 gives 25.0, and
                        // -4370 marks a missing sample.
                        AddChData = (upper - 1000) / 10;
                        // 華氏／摂氏変換
                        if (((mUnit1 == 14) || (mUnit1 == 13)) && (mThUnit == 14)) {
                            AddChData = AddChData * 9 / 5 + 32;
                        }
                    } else {
                        //--- chデータが「-4370」のときは無効値として扱う
                        AddChData = Double.MAX_VALUE;
                    }
                    //--- xyOrgの指定チャンネルの箇所へＸ日時データと単位ごとの摂氏・華氏化対応Ｙデータを追加
                    if (AddChData == Double.MAX_VALUE) {
                        tmpOriginal.add((double) (xtime), AddChData);
                    } else {
                        tmpOriginal.add((double) (xtime), AddChData);
                    }

                } else if (ch == 1) {
                    //--- 無効値(-4370)でなければ温度に変換
                    if (upper != -4370) {
                        AddChData = (upper - 1000) / 10;
                        // 華氏／摂氏変換
                        if (((mUnit2 == 14) || (mUnit2 == 13)) && (mThUnit == 14)) {
                            AddChData = AddChData * 9 / 5 + 32;
                        }
                    } else {
                        //--- chデータが「-4370」のときは無効値として扱う
                        AddChData = Double.MAX_VALUE;
                    }

                    //--- xyOrgの指定チャンネルの箇所へＸ日時データと単位ごとの摂氏・華氏化対応Ｙデータを追加
                    if (AddChData == Double.MAX_VALUE) {
                        tmpOriginal.add((double) (xtime), AddChData);
                    } else {
                        tmpOriginal.add((double) (xtime), AddChData);
                    }

                }
                // Each sample in a per-channel block is 2 bytes.
                l_bytes += 2;       //チャンネル別データなので、2バイトずつアップ
            }
            //１データしかないと折れ線が表示されないことへの対策
            if (tmpOriginal.getItemCount() == 1) {
                tmpOriginal.add((double) (xtime + rec_interval), Double.MAX_VALUE);
            }
            //追加された元データをxyOrgの元データに格納
            LogUtil.d(String.format("ch=%d tmpXY.count=%d m_xyOrg.count=%d",
                                    ch,tmpOriginal.getItemCount(),m_xyOrg[ch].getItemCount()));
            m_xyOrg[ch] = tmpOriginal;
        }
    }


}
