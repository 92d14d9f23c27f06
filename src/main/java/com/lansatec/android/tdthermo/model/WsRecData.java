/*
 * Holds one recording for graphing: a title, a channel count, up to four channel names and a list
 * of time-stamped points carrying one value per channel. Points are appended or replaced through
 * the setData overloads and read back as the live list from getWsGraphData. createTestData builds
 * a two-channel sample stamped from the device clock.
 */
package com.lansatec.android.tdthermo.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WsRecData implements Serializable {

    String title;
    /**
     * Defaults to 0 and is stored apart from the points, which always carry four values whatever
     * this count says.
     */
    int  chNum;
    String ch1Name;
    String ch2Name;
    String ch3Name;
    String ch4Name;

    /**
     * A non-static inner class, so each point keeps a reference to its WsRecData, and Java
     * serialization of a point writes that enclosing object too.
     */
    public class graphData implements Serializable {
        public double date;    //UnixTime[sec]
        public double ch1Data;
        public double ch2Data;
        public double ch3Data;
        public double ch4Data;
    }
    private ArrayList<graphData> data = new ArrayList<>();

    public void setData( double date , double ch1Data, double ch2Data, double ch3Data, double ch4Data ) {

        graphData pointData = new graphData();

        pointData.date      = date;
        pointData.ch1Data   = ch1Data;
        pointData.ch2Data   = ch2Data;
        pointData.ch3Data   = ch3Data;
        pointData.ch4Data   = ch4Data;

        this.data.add( pointData );
    }
    /**
     * Replaces the point at index i through ArrayList.set, so i must be between 0 and size-1;
     * otherwise it throws IndexOutOfBoundsException rather than appending.
     */
    public void setData(int i, double date , double ch1Data, double ch2Data, double ch3Data, double ch4Data ) {

        graphData pointData = new graphData();

        pointData.date      = date;
        pointData.ch1Data   = ch1Data;
        pointData.ch2Data   = ch2Data;
        pointData.ch3Data   = ch3Data;
        pointData.ch4Data   = ch4Data;

        this.data.set( i ,pointData );
    }

    public void setTitle( String title)     { this.title = title;    }
    public String getTitle()                { return this.title;     }

    public void setChanNum(int chanNum)      { this.chNum = chanNum;   }
    public int getChanNum()                 { return this.chNum;     }

    public void setCh1Name(String ch1Name)  { this.ch1Name = ch1Name;}
    public String getch1Name()              { return  this.ch1Name;  }

    public void setCh2Name(String ch2Name)  { this.ch2Name = ch2Name;}
    public String getch2Name()              { return  this.ch2Name;  }

    public void setCh3Name(String ch3Name)  { this.ch3Name = ch3Name;}
    public String getch3Name()              { return  this.ch3Name;  }

    public void setCh4Name(String ch4Name)  { this.ch4Name = ch4Name;}
    public String getch4Name()              { return  this.ch4Name;  }

    /**
     * Returns the list itself, so any change made through it alters this object's points.
     */
    public ArrayList<graphData> getWsGraphData(){ return this.data;}


    public static WsRecData createTestData(){
        WsRecData testData = new WsRecData();

        //============= <サンプルデータ> ==================
        testData.setTitle("DEMO");
        testData.setCh1Name("Ch.1");
        testData.setCh2Name("Ch.2");

        testData.setChanNum(2);

        // 時刻は端末の時刻をつかう
        long dateEdge = (System.currentTimeMillis())/1000;

        testData.setData(dateEdge,         30.0, 31.0, 0.0, 0.0 );
        testData.setData(dateEdge+(1*60),  31.0, 32.0, 0.0, 0.0 );
        testData.setData(dateEdge+(2*60),  33.0, 33.0, 0.0, 0.0 );

        return testData;
    }
}
