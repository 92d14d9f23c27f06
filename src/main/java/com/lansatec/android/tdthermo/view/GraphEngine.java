/*
 * Drives an AChartEngine time chart of up to nine channels of sampled values, with
 * Double.MAX_VALUE as the marker for a missing Y. Each channel keeps a full series in m_xyOrg and
 * a thinned copy in m_xyDraw, and the chart draws the thinned copy. Callers run create, append
 * series with the Sp_Make* methods and register them with Sp_SetParam. The cross-hair and
 * guide-line code finds its series by position in m_ch_prms. Touch handling updates the shared
 * flags m_Zoom, m_Move and m_LongPress and reports to the owner's Handler with codes 300, 301,
 * 302, 306 and 307. Sp_GetDrawAreaInfo_Zoom and Sp_GetDrawAreaInfo_Pan rebuild per-channel bucket
 * starts, and Sp_Daiet_Data uses them to refill a drawn series with each bucket's lowest and
 * highest point.
 */
package com.lansatec.android.tdthermo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.AppCommon;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class GraphEngine {
	//============================================================
	class ChPrm{
		/**
		 * The series drawn for this entry. For data channels it is the same object as
		 * m_xyDraw[ch], so refilling that array entry changes what the chart shows.
		 */
		public XYSeries m_s;
		public XYSeriesRenderer m_r;
	}
	//============================================================

	final int MaxCh=9;
	final int MaxDNum=100;


	public GraphicalView m_view;
	public XYMultipleSeriesDataset m_dataset;
	public XYMultipleSeriesRenderer m_renderer;
	/**
	 * Full-resolution samples per channel with X ascending, which the binary search in
	 * Sb_Get_Index relies on.
	 */
	public XYSeries[] m_xyOrg=new XYSeries[MaxCh];
	/**
	 * Thinned copy per channel that the chart actually draws; Sp_Daiet_Data clears and refills it.
	 */
	public XYSeries[] m_xyDraw=new XYSeries[MaxCh];
	private int[] m_colors;
	/**
	 * Series/renderer pairs in the order the Sp_Make* methods appended them. The cross-hair code
	 * treats entry (size-1)/2 as the cross-hair line and the entries after it as per-channel value
	 * markers. The guide-line code uses the last entry.
	 */
	private ArrayList<ChPrm> m_ch_prms;
	private Handler m_handler;
	
	/**
	 * Static, so every instance shares it and each constructor call replaces it.
	 */
	static Resources m_res;
	
	final int DietRMax=500;
	/**
	 * Per channel, the start index in the full series of each thinning bucket. Slot 0 may hold 0,
	 * but a 0 in any later slot ends the list. A row whose first two slots are equal means no
	 * thinning.
	 */
	private int[][] m_DietIndex= new int[MaxCh][DietRMax];					//間引きに使用するインデックス用配列 
	/**
	 * Graph width set by Sp_SetGraphAreaWidth; Sb_Make_DietIndex aims for about width/10 buckets.
	 */
	private int mGraphAreaWidth;
	private double mProtIntval;													//標準のプロット間隔
	
	/**
	 * Gesture flags. m_Zoom is set when a second finger touches and is cleared only by the next
	 * first-finger down. m_Move is set by a one-finger drag. m_LongPress is set by the long-press
	 * callback and suppresses the release message.
	 */
	public int m_Zoom=0;
	public int m_Move=0;
	public int m_LongPress=0;
	/**
	 * Axis value under the midpoint of the two fingers at pinch start, and its fraction (0 to 1)
	 * of the visible X span.
	 */
	private  double mZoomCenter;
	private  double mZoomCenterPar;
	/**
	 * Visible X minimum when the current gesture began. Sp_GetDrawAreaInfo_Pan compares against it
	 * to tell whether the view moved toward smaller or larger X.
	 */
	private  double mDrawMinX;
	/**
	 * Y of the horizontal guide line, kept so the line can be redrawn across a new X range.
	 */
	private  double mGuideLineValue;

	/**
	 * A mode of 1 disables long-press cross-hairs and the 307 drag message.
	 */
	private int mGraphMode;
	
	  /**
	   * Only stores the resources; the chart itself is built later by create.
	   */
	  public  GraphEngine(Resources actRes) {
		  m_res = actRes;
		  
	  }
	  /**
	   * Builds the chart once; a second call returns at once because m_view is already set.
	   * initGraph configures the renderer before the view is created from it.
	   */
	  public void create(Context context, Handler handler, int mode) {

		    if (m_view != null) {
		      return;
		    }

		    m_dataset = new XYMultipleSeriesDataset();
		    m_renderer = new XYMultipleSeriesRenderer();
		    
		    initGraph();
		    m_view = ChartFactory.getTimeChartView(context, m_dataset, m_renderer, m_res.getString(R.string.ot_time_formatG));
		   
		    
		    // Eight colors: channels 4 to 7 reuse the colors of channels 0 to 3.
		    m_colors =new int[]{m_res.getColor(R.color.def_ch1_color),m_res.getColor(R.color.def_ch2_color),m_res.getColor(R.color.def_ch3_color),m_res.getColor(R.color.def_ch4_color),
		    					m_res.getColor(R.color.def_ch1_color),m_res.getColor(R.color.def_ch2_color),m_res.getColor(R.color.def_ch3_color),m_res.getColor(R.color.def_ch4_color)};
		    m_ch_prms=new ArrayList<ChPrm>();
		    
		    m_gestureDetector = new GestureDetector(m_view.getContext(), simpleOnGestureListener);
		    
		    m_handler = handler;
		    mGraphMode=mode;
		    // Every channel starts with an empty series, so later code can call getItemCount
		    // without null checks.
		    for (int i=0;i<m_xyDraw.length;i++) {
		    	m_xyDraw[i] =new XYSeries("",0);
		    	
		    }
		    for (int i=0;i<m_xyOrg.length;i++) {
		    	m_xyOrg[i] =new XYSeries("",0);
		    }
		   
		    for (int i=0;i<MaxCh;i++) {
		    	for (int p=0;p<DietRMax;p++) m_DietIndex[i][p]=0;
		    }
		   
		    //ZoomListener追加
		    m_view.addZoomListener(new ZoomListener() {
		      public void zoomReset() {
		      }

		      // When neither gesture flag is set, the owner is asked to redraw with code 300.
		      public void zoomApplied(ZoomEvent e) {
		    	 if (m_Zoom==0 && m_Move==0) {
		    		 Message msg=new Message();
			    	 msg.what=300;										//ズーム適応で一覧再描画
			    	 m_handler.sendMessage(msg);
		    	 }else if(m_Zoom==1 && m_Move==1) {
		    		 // Both flags are set only when a one-finger drag came before the second
		    		 // finger in the same gesture, because ACTION_DOWN clears both. The range is
		    		 // shifted so the pinch center keeps its fraction of the span. With center 40
		    		 // (fraction 0.4) and a new width of 50, the range becomes 20 to 70.
		    		 double xOrgWidth;
		    		 double rngMin,rngMax;
		    		 
		    		 xOrgWidth=m_renderer.getXAxisMax()-m_renderer.getXAxisMin();

		    		 rngMin=mZoomCenter-(xOrgWidth*mZoomCenterPar);
		    		 rngMax=m_renderer.getXAxisMax()-m_renderer.getXAxisMin() + rngMin;
		    		 m_renderer.setXAxisMin(rngMin);
		    		 m_renderer.setXAxisMax(rngMax);
		    	 }
		      }
		    }, true, true);
		   
		   
		    // Returning false lets the chart's own pan and zoom handling run. Only long-press
		    // moves return true and so consume the event.
		    m_view.setOnTouchListener(new View.OnTouchListener(){
		    	Message msg=null;
		    	int count=0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Every event goes to the gesture detector first, and its onLongPress sets
					// m_LongPress.
					m_gestureDetector.onTouchEvent(event);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {     
					// A second finger starts a pinch. The cross-hair is removed, and the midpoint
					// of the fingers is turned into an axis value and a span fraction for
					// zoomApplied.
					case MotionEvent.ACTION_POINTER_DOWN:
						Sb_EraceCrossHair();
						m_Zoom=1;
						m_LongPress=0;

			            float x = event.getX(0) + (event.getX(1) - event.getX(0)) / 2;
			            mZoomCenter=Sb_GetTouchPointTime(x);	
			            mZoomCenterPar=(mZoomCenter-m_renderer.getXAxisMin())/(m_renderer.getXAxisMax()-m_renderer.getXAxisMin());
			            mDrawMinX=m_renderer.getXAxisMin();
			            break; 
			            
					// A fresh gesture clears all flags and records the starting X minimum.
					case MotionEvent.ACTION_DOWN:
						m_Zoom=0;
						m_Move=0;
						m_LongPress=0;	
						mDrawMinX=m_renderer.getXAxisMin();
			             break;     
			             
					case MotionEvent.ACTION_POINTER_UP: 
			            break;     
			            
					// On release, a pinch reports 300 and a drag reports 301. With neither flag
					// set, the message keeps the default what of 0 and is still sent. Nothing is
					// sent after a long press, and m_Zoom stays set until the next ACTION_DOWN.
					case MotionEvent.ACTION_UP:

						try {
							msg=new Message();
							if (m_Zoom==1) {
								msg.what=300;
							}else if(m_Move==1){
								msg.what=301;
							}
							if (m_LongPress==0) m_handler.sendMessage(msg);
							m_Move=0;
							m_LongPress=0;
						}catch(Exception e) {
							
						}	
						break;
			              
					case MotionEvent.ACTION_MOVE:   
						msg=new Message();
						int cnt=event.getPointerCount();
						if (m_Zoom!=0 && cnt ==2) {								
							float xP1=event.getX(0);
							float xP2=event.getX(1);
								float yP1=event.getY(0);
								float yP2=event.getY(1);
								double ryx;
								// The slope between the two fingers picks the zoom axes: magnitude
								// up to 0.9 zooms X only, 1.1 or more zooms Y only, and values
								// between zoom both. Fingers at (100,200) and (300,260) give 0.3,
								// so X only. Fingers at the same X give an infinite slope, so Y
								// only.
								ryx=(float) ((yP2-yP1)/(xP2 - xP1));
								if (ryx <=0.9 && ryx>=-0.9) {
									m_renderer.setZoomEnabled(true, false);
								}else if(ryx >=1.1 || ryx<=-1.1){
									m_renderer.setZoomEnabled(false, true);
								}else {
									m_renderer.setZoomEnabled(true, true);
								}
								// Code 306 is sent on every two-finger move during a pinch.
								msg.what=306;
								m_handler.sendMessage(msg);

						}else if(m_Zoom==0 && cnt == 1 && m_LongPress==0){		
							// A one-finger move without a long press marks a drag, and code 307 is
							// sent on each move unless the mode is 1.
							m_Move=1;
							if (mGraphMode!=1){
								msg.what=307;
								m_handler.sendMessage(msg);
							}
						}else if (m_LongPress!=0){
							// After a long press, moving the finger moves the cross-hair to the
							// nearest drawn point, in landscape only.
							try {
								float xP=event.getX();
					            int[] chNo=new int[2];
					            int[] dtNo=new int[2];
					            Sb_GetNearestPointInfo(xP,chNo,dtNo);
						          if (m_res.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
						            Sb_DrawCrossHair(chNo[0],dtNo[0]);
						          }
							}catch(Exception e){
								
							}
							return true;
						}
							
						break;     
				}
					return false;
				}//on touch
		    	
		    });
		    
		    m_view.addZoomListener(new ZoomListener() {
		      public void zoomReset() {
		      }

		      public void zoomApplied(ZoomEvent e) {
		    	 
		      }
		    }, true, true);
		    
		    
		    
		  }
		  
			/**
			 * Draws the vertical cross-hair at the X of drawn point dtNo of channel chNo. It marks
			 * each channel whose full series has a sample at exactly that X, redraws the guide
			 * line and sends the values to the owner as message 302. Exceptions, such as an empty
			 * m_ch_prms, are swallowed.
			 */
			private void Sb_DrawCrossHair(int chNo,int dtNo) {
				
				 try {
					// The cross-hair entry in m_ch_prms. With 11 entries it is 5, channels 0 to 3
					// use entries 6 to 9, and the guide line is entry 10.
					int index=(m_ch_prms.size()-1)/2;
					Sb_EraceCrossHair();
					double[] yVal=new double[MaxCh];
					double xVal;
					
					for (int i=0;i<MaxCh;i++){
						yVal[i]=Double.MAX_VALUE;
					}
					xVal=m_xyDraw[chNo].getX(dtNo);
					
					for (int i=0;i<m_xyOrg.length;i++) {
						if (m_xyOrg[i].getItemCount()!=0) {
							// Sb_Get_Index returns the nearest index at or above xVal, so the
							// equality test keeps only exact timestamp matches.
							int dtIndex=Sb_Get_Index(m_xyOrg[i],xVal,0,m_xyOrg[i].getItemCount()-1);
							if (m_xyOrg[i].getX(dtIndex)==xVal) {
								yVal[i]=m_xyOrg[i].getY(dtIndex);
							}
						}
					}
					m_ch_prms.get(index).m_s.add(0,xVal, m_renderer.getYAxisMin());
					// The top end is offset by 0.1 on X so the two points of the nearly vertical
					// line have different X values.
					m_ch_prms.get(index).m_s.add(1,xVal+0.1, m_renderer.getYAxisMax());
					
					for (int ch=0;ch<MaxCh;ch++){
						if (yVal[ch]!=Double.MAX_VALUE) {
							if (ch<MaxCh/2) {
								m_ch_prms.get(index+1+ch).m_s.add(0,xVal, yVal[ch]);
							}else {
								// With index 5, channel 4 lands at 5*3/2 = 7 (integer division),
								// plus 1, giving entry 8.
								int seriesIndex=(index * 3/2)+1+(ch-(MaxCh/2));
								m_ch_prms.get(seriesIndex).m_s.add(0,xVal, yVal[ch]);
							}
						}
					}
					// Sb_EraceCrossHair also removes the first point of the guide-line series, so
					// the line is rebuilt here at the stored Y.
					Sb_DrawHGuideLine();
					m_view.repaint();
					
					
					// Slot 0 holds X, and channel ch goes to slot 1 + ch % 4. A slot keeps the
					// first non-missing value, so channel 4 fills slot 1 only when channel 0 has
					// no value. Slots 5 to 9 stay Double.MAX_VALUE.
					double[] dspData=new double[10];
					for (int i=0;i<10;i++){
						dspData[i]=Double.MAX_VALUE;
					}
					dspData[0]=xVal;
					int seriesIndex=1;
					for (int ch=0;ch<MaxCh;ch++){
						if (yVal[ch]!=Double.MAX_VALUE) {
							if (dspData[seriesIndex]==Double.MAX_VALUE) dspData[seriesIndex]=yVal[ch];
						}
						seriesIndex++;
						if (seriesIndex>=5) seriesIndex=1;
					}
					try {
						Message msg=new Message();
						msg.what=302;
						msg.obj=dspData;
						m_handler.sendMessage(msg);
					}catch (Exception e) {
						
					}
				 }catch (Exception e){
					 
				 }
				
			}
		  
			/**
			 * Works like the private overload but at a caller-given X, and it sends no message
			 * 302.
			 */
			public void Sb_DrawCrossHair(double x) {
				try {
					int index=(m_ch_prms.size()-1)/2;
					Sb_EraceCrossHair();
					double[] yVal=new double[MaxCh];
					for (int i=0;i<MaxCh;i++){
						yVal[i]=Double.MAX_VALUE;
					}
					for (int i=0;i<m_xyOrg.length;i++) {
						if (m_xyOrg[i].getItemCount()!=0) {
							int dtIndex=Sb_Get_Index(m_xyOrg[i],x,0,m_xyOrg[i].getItemCount()-1);
							if (m_xyOrg[i].getX(dtIndex)==x) {
								yVal[i]=m_xyOrg[i].getY(dtIndex);
							}
						}
					}
					m_ch_prms.get(index).m_s.add(0,x, m_renderer.getYAxisMin());
					m_ch_prms.get(index).m_s.add(1,x+0.1, m_renderer.getYAxisMax());
					for (int ch=0;ch<MaxCh;ch++){
						if (yVal[ch]!=Double.MAX_VALUE) {
							if (ch<MaxCh/2) {
								m_ch_prms.get(index+1+ch).m_s.add(0,x, yVal[ch]);
							}else {
								int seriesIndex=(index * 3/2)+1+(ch-(MaxCh/2));
								m_ch_prms.get(seriesIndex).m_s.add(0,x, yVal[ch]);
							}
						}
					}
					Sb_DrawHGuideLine();
					m_view.repaint();
				}catch(Exception e) {
					
				}
			}
			
			/**
			 * Removes up to two cross-hair points, then the first point of every later entry,
			 * which reaches the value markers and the guide line.
			 */
			private void Sb_EraceCrossHair() {
				try {
					int index=(m_ch_prms.size()-1)/2;
					
					if (m_ch_prms.get(index).m_s.getItemCount()>1) m_ch_prms.get(index).m_s.remove(1);
					if (m_ch_prms.get(index).m_s.getItemCount()>0) m_ch_prms.get(index).m_s.remove(0);
					for (int i=index;i<m_ch_prms.size();i++){
						if (m_ch_prms.get(i).m_s.getItemCount()>0) m_ch_prms.get(i).m_s.remove(0);
					}
					m_view.repaint();
				}catch(Exception e) {
					
				}
			}

			/**
			 * Places the guide line at par tenths of a percent of the Y span above the axis
			 * minimum. With Y from 0 to 50 and par 500, dY is 25. The value is stored for later
			 * redraws and returned, or 0 is returned on any exception such as an empty series
			 * list.
			 */
			public double Sb_DrawHGuideLine(int par) {
				try {
					int index=m_ch_prms.size()-1;
					double dY=(m_renderer.getYAxisMax()-m_renderer.getYAxisMin())* (par / 10.0) /100.0;
					dY=m_renderer.getYAxisMin()+dY;
					mGuideLineValue=dY;
					m_ch_prms.get(index).m_s.clear();
					m_ch_prms.get(index).m_s.add(0,m_renderer.getXAxisMin(), dY);
					m_ch_prms.get(index).m_s.add(1,m_renderer.getXAxisMax(), dY);
					return dY;
				}catch(Exception e) {
					return 0;
				}
			}
			/**
			 * Sets the guide line at an absolute Y, spanning the current X axis range.
			 */
			public void Sb_DrawHGuideLine(double dY) {
				try {
					int index=m_ch_prms.size()-1;
					mGuideLineValue=dY;
					m_ch_prms.get(index).m_s.clear();
					m_ch_prms.get(index).m_s.add(0,m_renderer.getXAxisMin(), dY);
					m_ch_prms.get(index).m_s.add(1,m_renderer.getXAxisMax(), dY);
				}catch(Exception e) {
					
				}
			}
			/**
			 * Redraws at the stored Y, spanning the current X axis range.
			 */
			public void Sb_DrawHGuideLine() {
				try {
					int index=m_ch_prms.size()-1;
					double dY=mGuideLineValue;
					m_ch_prms.get(index).m_s.clear();
					m_ch_prms.get(index).m_s.add(0,m_renderer.getXAxisMin(), dY);
					m_ch_prms.get(index).m_s.add(1,m_renderer.getXAxisMax(), dY);
				}catch(Exception e) {
					
				}
			}
		
			/**
			 * Maps a screen X pixel to an axis value, using as plot width the view width minus the
			 * left (margins[1]) and right (margins[3]) margins. With a 1000-pixel view, 50-pixel
			 * margins and pX 500, the fraction is 450/900 = 0.5, the middle of the X range. Pixels
			 * inside the margins map outside the range.
			 */
			private double Sb_GetTouchPointTime(float pX) {
				Rect rect = new Rect();          //画面外周情報
				int[] margin;                    //キャンバスマージン情報
				double retTime;


				m_view.getDrawingRect(rect);
				margin=m_renderer.getMargins();

				double pX1 = ((double)pX -margin[1] )  / ((double)(rect.right-rect.left) - (margin[1]+margin[3]));
				double minX = m_renderer.getXAxisMin();
				double maxX = m_renderer.getXAxisMax();

				retTime=minX+((maxX-minX) * pX1);

				return retTime;
			}
			
			/**
			 * Finds the drawn point closest to the touch among points at or left of it. Each
			 * channel is scanned until a point lies past the touch time, and ties keep the earlier
			 * channel. If no point qualifies, chNo[0] and dtNo[0] keep their incoming values; only
			 * slot 0 of each array is written.
			 */
			private void Sb_GetNearestPointInfo(float pX,int []chNo,int []dtNo) {
				
				double pointTime;
				double diffTime;
				double minDiffTime=Double.MAX_VALUE;
				

				pointTime=Sb_GetTouchPointTime(pX);

				for (int ch=0;ch<m_xyDraw.length;ch++) {
					if (m_xyDraw[ch].getItemCount()!=0) {
						for (int i=0;i<m_xyDraw[ch].getItemCount();i++) {
							if(m_xyDraw[ch].getX(i) > pointTime){
								break;
							}else{
								diffTime=Math.abs(pointTime - m_xyDraw[ch].getX(i));
								if (diffTime < minDiffTime){
									chNo[0]=ch;
									dtNo[0]=i;
									minDiffTime=diffTime;
								}
							}
						}
					}
				}
				
			}

			/**
			 * Applies fixed text sizes, label counts, grid, margins and zoom settings, so
			 * m_renderer must already exist.
			 */
			public  void initGraph() {
			   m_renderer.setAxisTitleTextSize(m_res.getDimension(R.dimen.graph_axis_title));
			   m_renderer.setChartTitleTextSize(m_res.getDimension(R.dimen.graph_title));
			   m_renderer.setXLabels(4);
			   m_renderer.setXLabelsAlign(Paint.Align.CENTER);
				// ・Y軸の描画設定
			   m_renderer.setYLabels(10);
			   m_renderer.setYLabelsAlign(Paint.Align.LEFT);
			   m_renderer.setYLabelsPadding((int)m_res.getDimension(R.dimen.graph_left_margin));
			   m_renderer.setLabelsTextSize(m_res.getDimension(R.dimen.graph_axis_label));
			   // ・グリッドの描画設定
			   m_renderer.setShowGrid(true);
			   m_renderer.setGridColor(m_res.getColor(R.color.def_grid_color));
			   // ・凡例の描画設定
			   m_renderer.setShowLegend(false);
			   // ・ズームの設定
			   m_renderer.setZoomButtonsVisible(false);
			   m_renderer.setExternalZoomEnabled(true);
			   // ・その他の設定
			   m_renderer.setZoomRate(2);
			   // Margins are top, left, bottom, right; Sb_GetTouchPointTime reads the left and
			   // right entries.
			   m_renderer.setMargins(new int[] {(int)m_res.getDimension(R.dimen.graph_top_margin), (int)m_res.getDimension(R.dimen.graph_left_margin), (int)m_res.getDimension(R.dimen.graph_bottom_margin),(int)m_res.getDimension(R.dimen.graph_right_margin) });

			   m_renderer.setMarginsColor(Color.WHITE);
			   m_renderer.setXLabelsColor(Color.BLACK);
			   m_renderer.setYLabelsColor(0,Color.BLACK);
			
		}
		  /**
		   * グラフモードセット
		   * @param mode
		   */
		  public void Sp_Set_GraphMode(int mode){
			  mGraphMode=mode;
		  }
		  
		  /**
		   * 単一チャンネルのセットアップ
		   * @param ch
		   * @param sName
		   * @param isPoint
		   */
	      public void Sp_MakeDrawData(int ch,String sName,boolean isPoint,boolean isDiet){
	    	  	// The entry uses m_xyDraw[ch] itself, so Sp_Daiet_Data refills what the chart
	    	  	// shows. Channels below 4 get width 3 (4 when thinned) and the others get 6. Point
	    	  	// circles appear only on unthinned series when isPoint is set.
	    	  	ChPrm prm = new ChPrm();
	         	m_xyDraw[ch].setTitle(sName);
	         
	 			prm.m_s = m_xyDraw[ch];
	 			prm.m_r = Sb_CreateSeriesRenderer(ch);
	 			if (isDiet==false) {
		 			if (ch<(MaxCh/2)) prm.m_r.setLineWidth(3);
		 				else prm.m_r.setLineWidth(6);	 				
	 			}else {
	 				if (ch<(MaxCh/2)) prm.m_r.setLineWidth(4);
	 				else prm.m_r.setLineWidth(6);
	 			}
	 			if (isPoint==true && isDiet==false) {
	 				prm.m_r.setPointStyle(PointStyle.CIRCLE);
		 			if (ch<(MaxCh/2)) prm.m_r.setPointStrokeWidth((float) 2);
		 			else prm.m_r.setPointStrokeWidth((float) 3);
	 			}
	            m_ch_prms.add(prm);
	      }

	      /**
	       * 十字線設定
	       */
	      public void Sp_MakeCrossHair() {
	    	  // Appends an empty cross-hair series. Once all entries are added, it must sit at
	    	  // position (size-1)/2 for the cross-hair code to find it.
	    	  ChPrm prm = new ChPrm();
	    	XYSeriesRenderer r = new XYSeriesRenderer();
	      	r.setColor(m_res.getColor(R.color.def_crosshair_color));	      	
 			prm.m_s = new XYSeries("",0);
 			prm.m_r =r;
 			prm.m_r.setShowLegendItem(false);
 			prm.m_r.setLineWidth(3);
            m_ch_prms.add(prm);
	      }
	      
	      /**
	       * データ点表示用設定
	       * @param ch
	       */
	      public void Sp_MakeDataPoint (int ch) {
	    	  // Appends an empty filled-circle marker in the channel's color; the cross-hair code
	    	  // puts one point in it per draw.
	    	  ChPrm prm = new ChPrm();
	 			prm.m_s = new XYSeries("",0);
	 			prm.m_r = Sb_CreateSeriesRenderer(ch);
	 			prm.m_r.setShowLegendItem(false);
	 			prm.m_r.setPointStyle(PointStyle.CIRCLE);
	 			prm.m_r.setPointStrokeWidth((float) 1);
	 			prm.m_r.setFillPoints(true);
	         m_ch_prms.add(prm);
	      }
	      /**
	       * ガイドライン表示設定
	       */
	      public void Sp_MakeHGuideLine() {
	    	  // Appends the dashed guide-line series. The guide-line methods use the last entry of
	    	  // m_ch_prms, so this one must be added last.
	    	  ChPrm prm = new ChPrm();
	      	XYSeriesRenderer r = new XYSeriesRenderer();
	      	r.setColor(m_res.getColor(R.color.def_crosshair_color));
	        BasicStroke stroke = new BasicStroke(Paint.Cap.ROUND, Paint.Join.BEVEL, 10, new float[] {10, 10}, 1);
	      	r.setStroke(stroke);
	      	 
	 			prm.m_s = new XYSeries("",0);
	 			prm.m_r =r;
	 			prm.m_r.setShowLegendItem(false);
	 			prm.m_r.setLineWidth(3);
	 			m_ch_prms.add(prm);
	      }
	      /**
	       * Colors come from m_colors, so create must have run first.
	       */
	      private XYSeriesRenderer Sb_CreateSeriesRenderer(int ch) {
	    	  
	    	    XYSeriesRenderer r = new XYSeriesRenderer();
	    	    r.setColor(m_colors[ch]);

	    	    return r;
	      }
	      
			/**
			 * Replaces the drawn series of channel ch with a thinned view of src over rng[0] to
			 * rng[1], using the bucket starts in m_DietIndex[ch].
			 */
			public void Sp_Daiet_Data (XYSeries src,int ch,double[] rng ){
				m_xyDraw[ch].clear();
				Sb_Daiet_Data_in_DrawArea(src,m_xyDraw[ch],ch,rng );			
			}
			
			/**
			 * With no buckets, points are copied from one before rng[0] to one after rng[1], so
			 * segments crossing each edge are drawn. Otherwise each bucket of protCnt points (the
			 * gap between the first two starts) contributes its lowest and highest point in X
			 * order, or one point when both are the same sample.
			 */
			private void Sb_Daiet_Data_in_DrawArea(final XYSeries src,XYSeries dis,int ch, double[] xar) {
				int first = m_DietIndex[ch][1];int second = m_DietIndex[ch][0];
				int protCnt = first - second;
				
				if (first - second ==0) {
					int s,e;
					
					s=Sb_Get_Index(src,xar[0],0,src.getItemCount()-1)-1;
					if (s<0) s=0;
					e=Sb_Get_Index(src,xar[1],0,src.getItemCount()-1)+1;
					if (e>=src.getItemCount()) e=src.getItemCount()-1;
					// A single-sample series gives an e of 0, so nothing is copied.
					if (e>0) {
							for (int i=s;i<=e;i++) {
								dis.add(src.getX(i),src.getY(i));
							}
					}
				}else {
					// 間引きインデックスの最終位置
					int  lastIndex=DietRMax;
					// lastIndex becomes the last filled slot, the one before the first 0 after
					// slot 0.
					for (int i=0;i<DietRMax;i++) {
						if (i!=0) {
							if (m_DietIndex[ch][i]==0) {
								lastIndex=i-1;
								break;
							}
						}
					}
					// fullrange is the X width of one bucket at the spacing of the first two
					// samples. Inside the loop it is recomputed from the spacing just before each
					// bucket start.
					double stepTime= src.getX(1)-src.getX(0);
					double fullrange= stepTime * (protCnt);
					for (int i=0;i<DietRMax-1;i++) {
						if (i==0 || m_DietIndex[ch][i]!=0) {
							int s=m_DietIndex[ch][i];
		
							double minX=(double) src.getX(s);
							double maxX=(double) src.getX(s);
							double maxY=(double) src.getY(s);
							double minY=(double) src.getY(s);
							int e=0;
		
							if(s!=0) fullrange= (src.getX(s) - src.getX(s-1)) * (protCnt);
							if(i==lastIndex && (s+protCnt) > src.getItemCount()) e=src.getItemCount(); else e=s+protCnt;
							for (int j=s;j<e && j<src.getItemCount();j++) {
								if (src.getY(j)!=Double.MAX_VALUE) {
									if(src.getY(j)> maxY){
										maxX=(double) src.getX(j);
										maxY=(double) src.getY(j);
									}
									if(src.getY(j)< minY){
										minX=(double) src.getX(j);
										minY=(double) src.getY(j);
									}
								}else{
									// A missing sample overwrites the max point unconditionally,
									// and no real value exceeds Double.MAX_VALUE. The bucket's
									// last missing sample therefore stays as its max.
									maxX=(double) src.getX(j);
									maxY=(double) src.getY(j);
								}
							}
							
							// A bucket is dropped when its min and max lie more than five bucket
							// widths apart in X, unless it holds a missing sample. With 10 points
							// per bucket and a spacing of 60, fullrange is 600, so a spread over
							// 3000 drops it.
							if (!(Math.abs(maxX-minX) > (fullrange * 5)) || maxY==Double.MAX_VALUE) {
								if(minX > maxX){
									dis.add(maxX, maxY);
									dis.add(minX, minY);
								}else if(minX < maxX){
									dis.add(minX, minY);
									dis.add(maxX, maxY);
								}else{
									dis.add(minX, minY);
								}
							}
						}else{
							break;
						}
					}
					
					// If the last sample lies past the drawn points but still inside the visible
					// range and is not missing, it is appended so the line reaches it.
					if (dis.getMaxX() < src.getMaxX() && src.getMaxX() < xar[1]) {
						int y1=src.getItemCount()-1;
						if (src.getY(y1)!=Double.MAX_VALUE) {
							dis.add(src.getX(y1), src.getY(y1));
						}
					}
					
				}
			}
			/**
			 * Recursive binary search over ascending X between minIdx and maxIdx. It returns an
			 * exact match, otherwise the first index whose X is above trgX; it returns 0 below the
			 * series and the last index above it. For X values 0, 10, 20, 30 and trgX 15, it
			 * checks index 1, then 2, and returns 2.
			 */
			private int Sb_Get_Index(final XYSeries src, double trgX, int minIdx, int maxIdx) {
		        
		        if (src.getItemCount()!=0 && src.getX(0)==trgX) return 0;
		        int centerIdx = minIdx + ((maxIdx - minIdx) / 2);
		        
		        if (trgX < src.getMinX()) {
		        	return 0;
		        }else if(trgX > src.getMaxX()){
		        	return src.getItemCount()-1;
		        }else{
			        //該当インデックスか否か
			        if (trgX > src.getX(centerIdx)) {
			            if ((maxIdx - centerIdx) == 1) {
			                return maxIdx;
			            } else {
			                return Sb_Get_Index(src, trgX, centerIdx, maxIdx);
			            }
			        } else if (trgX < src.getX(centerIdx)) {
			            if ((centerIdx - minIdx) == 1) {
			                return centerIdx;
			            } else {
			                return Sb_Get_Index(src, trgX, minIdx, centerIdx);
			            }
			        } else {
			            return centerIdx;
			        }
		        }
		       
		    }

			/**
			 * Margins in the order top, left, bottom, right, as set in initGraph.
			 */
			public void Sp_SetMargins(int[] margins) {
				m_renderer.setMargins(margins);
			}
			
			/**
			 * Registers every collected entry with the renderer and dataset in list order, which
			 * pairs each renderer with its series.
			 */
			public void Sp_SetParam() {
				for (ChPrm prm:m_ch_prms){
					  m_renderer.addSeriesRenderer(prm.m_r);
					  m_dataset.addSeries(prm.m_s);
				}
			}
			/**
			 * レイアウト長さをセット
			 * @param length
			 */
			public void Sp_SetGraphAreaWidth(int length) {
				mGraphAreaWidth=length;
				
			}
			/**
			 * Sample spacing used by Sb_Make_DietIndex to decide whether thinning is needed.
			 */
			public void Sp_SetProtIntval(double protIntval){
				mProtIntval=protIntval;
			}
			
			/**
			 * Double.MAX_VALUE for minY and -Double.MAX_VALUE for maxY, the starting values of the
			 * range-search methods below, fall back to 0 and 100. A maxX of Double.MAX_VALUE or a
			 * minX of 0 leaves that end of the X axis unchanged.
			 */
			public void Sp_SetRange(double maxX,double minX,double maxY,double minY){
				if(minY== Double.MAX_VALUE){
					minY=0;
				}
				if(maxY== -Double.MAX_VALUE){
					maxY=100;
				}
				
				
				if(maxX != Double.MAX_VALUE){
					m_renderer.setXAxisMax(maxX);
				}
				if(minX!=0){
					m_renderer.setXAxisMin(minX);
				}
				
				
				m_renderer.setYAxisMax(maxY);
				
				m_renderer.setYAxisMin(minY);		
				
				// X values are divided by 1000 before being formatted for the log.
				Log.d("my",String.format("[g]OUT xAxisMin=%s xAxisMax=%s yAxisMin=%.1f yAxisMax=%.1f",AppCommon.Sa_GetTimeStr((long)(minX/1000),"MM/dd HH:mm:ss"),
						AppCommon.Sa_GetTimeStr((long)(maxX/1000),"MM/dd HH:mm:ss"),minY,maxY));	
			}
			
			/**
			 * Copies the visible axis range as [min, max] pairs.
			 */
			public void Sp_GetDrawRange(double[] dspXArea,double[] dspYArea){
				dspXArea[0]=m_renderer.getXAxisMin();
				dspXArea[1]=m_renderer.getXAxisMax();
				dspYArea[0]=m_renderer.getYAxisMin();
				dspYArea[1]=m_renderer.getYAxisMax();
			}
			
			/**
			 * Bounds over all full series. The result starts at the opposite extremes, so a bound
			 * stays at Double.MAX_VALUE or -Double.MAX_VALUE when no series moves it.
			 */
			public void Sp_GetDataRange(double[] orgXArea,double[] orgYArea){
				
				orgXArea[0]=Double.MAX_VALUE;
				orgXArea[1]=-Double.MAX_VALUE;
				orgYArea[0]=Double.MAX_VALUE;
				orgYArea[1]=-Double.MAX_VALUE;
				
				for(int ch=0;ch<m_xyOrg.length;ch++){
					
					if(orgXArea[0] > m_xyOrg[ch].getMinX()){
						orgXArea[0]=m_xyOrg[ch].getMinX();
					}
					if(orgXArea[1] < m_xyOrg[ch].getMaxX()){
						orgXArea[1]=m_xyOrg[ch].getMaxX();
					}
					if(orgYArea[0] > m_xyOrg[ch].getMinY()){
						orgYArea[0]=m_xyOrg[ch].getMinY();
					}
					if(orgYArea[1] < m_xyOrg[ch].getMaxY()){
						orgYArea[1]=m_xyOrg[ch].getMaxY();
					}
				}
			}
			/**
			 * 描画されているデータの範囲を取得
			 * @param orgXArea
			 * @param orgYArea
			 */
			public void Sp_GetDspDataRange(double[] orgXArea,double[] orgYArea){
				
				// Only drawn points inside the visible X range count, and missing Y values are
				// ignored. With no such point, the extremes stay as set here.
				orgXArea[0]=Double.MAX_VALUE;
				orgXArea[1]=-Double.MAX_VALUE;
				orgYArea[0]=Double.MAX_VALUE;
				orgYArea[1]=-Double.MAX_VALUE;
				
				for(int ch=0;ch<m_xyDraw.length;ch++){
					for(int i=0;i<m_xyDraw[ch].getItemCount();i++){
						if(m_xyDraw[ch].getX(i) < m_renderer.getXAxisMin() || m_xyDraw[ch].getX(i) > m_renderer.getXAxisMax()){
							continue;
						}
						
						if(orgXArea[0] > m_xyDraw[ch].getX(i)){
							orgXArea[0]=m_xyDraw[ch].getX(i);
						}
						if(orgXArea[1] < m_xyDraw[ch].getX(i)){
							orgXArea[1]=m_xyDraw[ch].getX(i);
						}
						if(orgYArea[0] > m_xyDraw[ch].getY(i) && m_xyDraw[ch].getY(i)!=Double.MAX_VALUE){
							orgYArea[0]=m_xyDraw[ch].getY(i);
						}
						if(orgYArea[1] < m_xyDraw[ch].getY(i) && m_xyDraw[ch].getY(i)!=Double.MAX_VALUE){
							orgYArea[1]=m_xyDraw[ch].getY(i);
						}	
					}
				}
			}
			
			/**
			 * Same as Sp_GetDspDataRange, but drawn points outside the visible X range count too.
			 */
			public void Sp_GetDspDataRange_NoXLimit(double[] orgXArea,double[] orgYArea){
				
				orgXArea[0]=Double.MAX_VALUE;
				orgXArea[1]=-Double.MAX_VALUE;
				orgYArea[0]=Double.MAX_VALUE;
				orgYArea[1]=-Double.MAX_VALUE;
				
				for(int ch=0;ch<m_xyDraw.length;ch++){
					for(int i=0;i<m_xyDraw[ch].getItemCount();i++){
						
						if(orgXArea[0] > m_xyDraw[ch].getX(i)){
							orgXArea[0]=m_xyDraw[ch].getX(i);
						}
						if(orgXArea[1] < m_xyDraw[ch].getX(i)){
							orgXArea[1]=m_xyDraw[ch].getX(i);
						}
						if(orgYArea[0] > m_xyDraw[ch].getY(i) && m_xyDraw[ch].getY(i)!=Double.MAX_VALUE){
							orgYArea[0]=m_xyDraw[ch].getY(i);
						}
						if(orgYArea[1] < m_xyDraw[ch].getY(i) && m_xyDraw[ch].getY(i)!=Double.MAX_VALUE){
							orgYArea[1]=m_xyDraw[ch].getY(i);
						}	
					}
				}
			}
			
			/**
			 * Keeps the caller's array itself, so later changes through either reference are
			 * shared. Each row needs DietRMax slots, with a row for every channel index used.
			 */
			public void Sp_SetDietParam(int[][] src ) {
				m_DietIndex=src;
			}
			public void Sp_GetDrawAreaInfo_Zoom(double[] xAxis,double[] yAxis,int[][] DrawAreaDietIdx ){
				// Rebuilds bucket starts for channels 0 to 3 over the visible X range, stopping at
				// the first channel with no data, and returns the visible X and Y range. If
				// channel 0 is empty, xAxis comes back as 0 and 0.
				double start=0,end=0;
				for (int ch=0;ch<4;ch++) {
					if (m_xyOrg[ch].getItemCount()==0) break;
					start=m_renderer.getXAxisMin();
					end=m_renderer.getXAxisMax();
					int cst=Sb_Get_Index(m_xyOrg[ch],start,0,m_xyOrg[ch].getItemCount()-1);
					int ced=Sb_Get_Index(m_xyOrg[ch],end,0,m_xyOrg[ch].getItemCount()-1);
					Sb_Make_DietIndex(ch,cst,ced);
				}
				
				 xAxis[0]=start;
				 xAxis[1]=end;
				 
				 yAxis[0] = m_renderer.getYAxisMin();
		         yAxis[1] = m_renderer.getYAxisMax();
			};
			
			//ドラッグ時の設定
			public void Sp_GetDrawAreaInfo_Pan(double[] xAxis,double[] yAxis,int[][] DrawAreaDietIdx ){
				
				// After a drag, updates each channel's bucket starts for the visible range and
				// returns that range, stopping at the first empty channel. Uneven sample spacing
				// gets a new grid. With even spacing, the existing grid is extended in the drag
				// direction with the same step and phase, so existing bucket boundaries stay where
				// they are.
				double stTime=m_renderer.getXAxisMin();
				double edTime=m_renderer.getXAxisMax();
				
				for (int ch=0;ch<m_xyOrg.length;ch++) {	
					if (m_xyOrg[ch].getItemCount()==0) break;
					
					double firstX=m_xyOrg[ch].getX(0);
					double lastX=m_xyOrg[ch].getX(m_xyOrg[ch].getItemCount()-1);
					int stIdx=Sb_Get_Index(m_xyOrg[ch],stTime,0,m_xyOrg[ch].getItemCount()-1);
					int edIdx=Sb_Get_Index(m_xyOrg[ch],edTime,0,m_xyOrg[ch].getItemCount()-1);
					
					boolean isIntval=true;
					
					// Every step between stIdx and edIdx must equal the first one exactly, so any
					// difference counts as uneven.
					if((edIdx-stIdx)>1){
						double intval=m_xyOrg[ch].getX(stIdx+1)-m_xyOrg[ch].getX(stIdx);
						for(int idx=stIdx+1;idx<edIdx;idx++){
							if(intval!=(m_xyOrg[ch].getX(idx+1)-m_xyOrg[ch].getX(idx))){
								isIntval=false;
								break;
							}
						}
					}
					
					if(isIntval==false){
						Sb_Make_DietIndex(ch,stIdx,edIdx);
					}else{
						// An empty grid stays empty, meaning no thinning.
						if(m_DietIndex[ch][0]==0 && m_DietIndex[ch][1]==0){
							for (int p=0;p<DietRMax;p++){
								m_DietIndex[ch][p]=0;
							}
						}else{
							boolean setIdx=false;
							ArrayList<Integer> idxlist=new ArrayList<Integer>();
							int DrawMaxIndex=1;
							for (;DrawMaxIndex<DietRMax;DrawMaxIndex++) {
								if (m_DietIndex[ch][DrawMaxIndex]==0) break;
							}
							// View moved to smaller X. Slot s is the first start past edIdx, or
							// the last filled slot when the data ends before the right edge. The
							// walk then goes back from that start by the grid step down to stIdx.
							// With starts 100, 110, ..., 200, edIdx 150 and stIdx 80, s is 6
							// (start 160) and the new list is 80, 90, ..., 160.
							if(stTime < mDrawMinX){
								int s=DrawMaxIndex,t=0,i;
								minrangcheck:for (i=0;i<m_DietIndex[ch].length;i++) {
									if (i!=0 && m_DietIndex[ch][i]!=0){
										t=i;
									}
									
									if(lastX < edTime){
										s--;
										break minrangcheck;
									}else if(m_DietIndex[ch][i]> edIdx){
										s=i;
										break minrangcheck;
									}
								}
								
								// If no start is past edIdx, t is the last filled slot. If slot 0
								// is already past edIdx, the grid is rebuilt instead.
								if (i == m_DietIndex[ch].length) {
									setIdx=true;
								} else if (s >= 1) {
									setIdx=true;
									t = s;
								}
								
								if (setIdx ==true){
									
									int chk = m_DietIndex [ch] [t];
									int Intval = m_DietIndex[ch][t] - m_DietIndex [ch][t - 1];
									int idxCount = 0;
									if (Intval > 0) {
										do {
											if (idxlist.size() < DietRMax) {
												idxlist.add(chk);
												chk -= Intval;
											}
										} while (chk >=stIdx);
									}
									
									for (int j = 0 ; j < DietRMax ; j++)
										m_DietIndex[ch][j] = 0;
									
									// Starts were collected from right to left, so they are
									// written back reversed to keep the row ascending.
									int dspIdx = idxlist.size()-1;; 
									idxCount = 0;
									while (dspIdx >= 0) {
										m_DietIndex [ch] [idxCount] = idxlist.get(dspIdx);
										idxCount++;
										dspIdx--;
									}
								}else {
									Sb_Make_DietIndex(ch,stIdx,edIdx);
								}
								
							}else if(stTime > mDrawMinX){
								
								// View moved to larger X: the walk goes forward from the first
								// start at or past stIdx by the grid step up to edIdx. With starts
								// 100, 110, ... and stIdx 125, the list becomes 130, 140, ... up
								// to edIdx. If the X minimum did not change, the grid is left as
								// it is.
								int chk;

								int s=0;
								
								pastrangcheck:for(int i=0;i<m_DietIndex[ch].length;i++) {

									if (m_DietIndex [ch] [i] >= stIdx) {
										s=i;
										setIdx=true;
										break pastrangcheck;
									}				
								}
								
								if (setIdx ==true){
									chk=m_DietIndex [ch] [s];
									int Intval = m_DietIndex[ch][s+1] - m_DietIndex [ch] [s];
									int idxCount = 0;

									if (Intval > 0) {
										do {
											if (idxlist.size() < DietRMax) {
												idxlist.add(chk);
												chk += Intval;
											}
										} while (chk <= edIdx);
									}
									
									for (int i = 0 ; i < DietRMax ; i++)
										m_DietIndex[ch][i] = 0;
									
									idxCount = 0;
									while (idxCount < idxlist.size()) {
										m_DietIndex [ch] [idxCount] = idxlist.get(idxCount);
										idxCount++;
									}
								}else {
									Sb_Make_DietIndex(ch,stIdx,edIdx);
								}
								
							}
						}
					}
					
				}
				xAxis[0]=stTime;
				xAxis[1]=edTime;
				
				 yAxis[0] = m_renderer.getYAxisMin();
		         yAxis[1] = m_renderer.getYAxisMax();
			}
			
			/**
			 * Clears the row, then fills bucket starts from start toward end. The row stays empty
			 * (no thinning) when the range holds fewer than three times
			 * (int)(width/5/mProtIntval/2) points. Otherwise the step is range divided by
			 * width/10, rounded up. With width 1000, mProtIntval 10 and range 3000, the first
			 * divisor is 10 and the step is 30, giving 100 starts. Either divisor being 0 throws
			 * an integer division error.
			 */
			private void Sb_Make_DietIndex(int ch,int start ,int end ) {
				
				int IdxCount =0 ;
				for (int i = 0  ; i < DietRMax ; i++)
					m_DietIndex[ch][i] = 0;
				
				int IdxRange = end - start;
				int idxIntval=(int)(mGraphAreaWidth / 5 / mProtIntval / 2);
				int IdxTime = IdxRange %idxIntval ==0 ?IdxRange /idxIntval : (IdxRange /idxIntval + 0);
				
				if (IdxTime <=2) return;
				
				idxIntval=mGraphAreaWidth / 10;
				IdxTime = IdxRange %idxIntval ==0 ?IdxRange /idxIntval : IdxRange /idxIntval + 1;
				 
				for (int i = start ; i < (start + IdxRange) ; i+= IdxTime) {
					m_DietIndex[ch][IdxCount] = i;		
					IdxCount++;
				}
			}

			/**
			 * Debug log of one sample: X divided by 1000, formatted as a date-time string, with
			 * channel, index and value.
			 */
			private void Sb_Dsp_LogXY(int idx,int ch,double timeInfo,double raw) {
				String sTime=AppCommon.Sa_GetTimeStr((long)(timeInfo/1000.0),"yyyy/MM/dd HH:mm:ss");
				Log.d("my",String.format("[%d][%d] %s %.1f",ch,idx,sTime,raw));
			}

			/**
			 * Debug log of dNum values built from byte pairs at 2i and 2i+1, shown in hex and as
			 * (raw - 1000) / 10.
			 */
			private void Sb_Dsp_RawData(int dNum,byte[] rawData) {
				for (int i=0;i<dNum;i++) {
					int lo=i*2;
					int hi=lo+1;
					int raw=AppCommon.Sa_Conv2ByteToInt(rawData[lo],rawData[hi]);
					Log.d("my",String.format("[%d] (%02x %02x) %.1f",i,rawData[lo],rawData[hi],(raw-1000)/10.0));
				}
			}

		  /**
		   * Created in create from m_view's context and fed every touch event by the touch
		   * listener.
		   */
		  private GestureDetector m_gestureDetector;

		  // スクリーン判定
		  private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){

		    // Only onLongPress adds behavior; the other overrides just call the base class.
		    @Override
		    public void onShowPress(MotionEvent e) {
		      super.onShowPress(e);
		    }

		    @Override
		    public boolean onDown(MotionEvent e) {
		      return super.onDown(e);
		      
		    }

		    @Override
		    public boolean onDoubleTap(MotionEvent e) {
		      return super.onDoubleTap(e);
		    }

		    @Override
		    public boolean onDoubleTapEvent(MotionEvent e) {
		      return super.onDoubleTapEvent(e);
		    }

		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e) {

		      return super.onSingleTapConfirmed(e);
		    }

		    @Override
		    public boolean onSingleTapUp(MotionEvent e) {

		      return super.onSingleTapUp(e);
		    }

		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
		      return super.onFling(e1, e2, velocityX, velocityY);
		    }

		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		      

		      return super.onScroll(e1, e2, distanceX, distanceY);
		    }

		    @Override
		    public void onLongPress(MotionEvent e) {

					// Outside mode 1, a long press sets m_LongPress, which routes later moves to
					// cross-hair tracking and suppresses the release message. In landscape it also
					// draws the cross-hair at the nearest drawn point.
					if (mGraphMode!=1){
					m_LongPress=1;
					try{
						float xP=e.getX();
			            int[] chNo=new int[2];
			            int[] dtNo=new int[2];
			            Sb_GetNearestPointInfo(xP,chNo,dtNo);

				          if (m_res.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
				            Sb_DrawCrossHair(chNo[0],dtNo[0]);
				          }
					}catch(Exception ex){
						
					}
					
				}
		      
		      super.onLongPress(e);
		    }

		  };

}
