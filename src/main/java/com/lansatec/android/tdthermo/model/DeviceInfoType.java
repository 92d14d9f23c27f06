/*
 * Maps device kinds to the integer codes 0 to 4 stored in records such as deviceInfoType. It also
 * tells which kinds are Bluetooth and which support resetting warnings or showing support info.
 */
package com.lansatec.android.tdthermo.model;

public enum DeviceInfoType {
  Ble ( 0 )
  , Wss ( 1 )
  , Lan ( 2 )
  , File ( 3 )
  , Ble7xA ( 4 )
  ;

  private final int value;

  public int getValue ()
  { return value; }


  public static DeviceInfoType from ( int val )
  {
    switch ( val )
    {
      case 0 : return Ble;
      case 1 : return Wss;
      case 2 : return Lan;
      case 3 : return File;
      case 4 : return Ble7xA;
      // An unknown code gives null, so callers must check the result.
      default : return null;
    }
  }

  DeviceInfoType ( int x )
  { value = x; }


  public boolean isBluetoothDevice ()
  {
    switch ( this )
    {
      case Ble:
      case Ble7xA:
        return true;

      default:
        return false;
    }
  }


  public boolean isEnableResetWarning ()
  {
    switch ( this )
    {
      case Ble7xA:
        return true;

      default:
        return false;
    }
  }


  public boolean isEnableSupportInfo ()
  {
    switch ( this )
    {
      case Ble:
      case Ble7xA:
        return true;

      default:
        return false;
    }
  }

} // end enum
