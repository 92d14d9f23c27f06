/*
 * Computes display ranges for a device's two channels from its model ID, derived from the serial,
 * and each channel's sensor type, writing into caller-supplied arrays that need at least two
 * elements.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.utility.AppCommon;

public class SensorRange {
    IDeviceInfo devInfo;

    public SensorRange(IDeviceInfo devInfo) {
        this.devInfo = devInfo;
    }

    /*
        センサー範囲を取得
        min = 0
        max = 1
     */
    public void getRange(double[] ch1, double[] ch2)
    {
        // Model IDs are compared only as the literal values below; the same four IDs appear in
        // both channel checks.
        int modelID = AppCommon.Sa_Get_DeviceType(devInfo.getSerial());
        SensorType type = devInfo.ch1().getSensorType();

        // Every thermocouple type K, J, T, S, R and E gives -199 to 1760, as does model 13, 14, 28
        // or 31; anything else gives -60 to 155.
        if(type == SensorType.TypeK){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else if(type == SensorType.TypeJ){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else if(type == SensorType.TypeT){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else if(type == SensorType.TypeS){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else if(type == SensorType.TypeR){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else if(type == SensorType.TypeE){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else if(modelID == 13
        || modelID == 14
        || modelID == 28
        || modelID == 31){
            ch1[0] = -199.0;
            ch1[1] = 1760.0;
        }
        else {
            ch1[0] = -60.0;
            ch1[1] = 155.0;
        }

        /// 外部センサー範囲をセット
        type = devInfo.ch2().getSensorType();
        // Only three model groups set ch2; any other model ID leaves the caller's ch2 values
        // untouched, e.g. model 10 writes 0 to 100 while model 5 writes nothing.
        if(modelID == 9
        || modelID == 11
        || modelID == 26
        || modelID == 29){
            ch2[0] = -60.0;
            ch2[1] = 155.0;
        }
        else if(modelID == 10
        || modelID == 12
        || modelID == 27
        || modelID == 30){
            ch2[0] = -0.0;
            ch2[1] = 100.0;
        }
        else if(modelID == 13
        || modelID == 14
        || modelID == 28
        || modelID == 31){
            // Within this group every sensor type, including the final else, yields -199 to 1760,
            // so the type check does not change the result.
            if(type == SensorType.TypeK){
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
            else if(type == SensorType.TypeJ){
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
            else if(type == SensorType.TypeT){
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
            else if(type == SensorType.TypeS){
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
            else if(type == SensorType.TypeR){
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
            else if(type == SensorType.TypeE){
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
            else {
                ch2[0] = -199.0;
                ch2[1] = 1760.0;
            }
        }
    }


}
