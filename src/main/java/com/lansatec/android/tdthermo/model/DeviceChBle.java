/*
 * Channel view for a BLE logger. When the device info's useAdvertiseData flag is set, the channel
 * type and raw value come from the BLE cache, or from the BLE device if no cache exists, instead
 * of from the results DeviceChCom reads. Otherwise both calls, and all other accessors, behave as
 * in DeviceChCom.
 */
package com.lansatec.android.tdthermo.model;

/**
 * Bluetooth通信のDeviceChControl取得データ(詳細インフォメーション)
 * <p>
 *     {@link DeviceChCom} 共通クラスを継承して、BLE{@link DeviceInfoBle} で受信したデータ(CH状態、温度値)の中からアドバタイズデータ（パッシブ受信）を優先して選択する。
 *     （DeviceChCom機器共通、DeviceChBle Bluetoothデバイス）
 *
 * @see DeviceChCom, DeviceInfoBle
 */
class DeviceChBle extends DeviceChCom {

    /**
     * Kept as the BLE type because the base class's reference is private and typed as
     * DeviceInfoCom.
     */
    private DeviceInfoBle diBle;

    DeviceChBle(DeviceInfoBle diBle, int chNo) {
        super(diBle, chNo);
        this.diBle = diBle;
    }

    @Override
    public TdChType getType() {
        if (!diBle.useAdvertiseData) {
            return super.getType();
        } else {
            if (diBle.getBleCache() != null) {
                return isCh1 ? diBle.getBleCache().getCh1Type() : diBle.getBleCache().getCh2Type();
            } else if (diBle.getBleDevice() != null) {
                return isCh1 ? diBle.getBleDevice().getCh1Type() : diBle.getBleDevice().getCh2Type();
            }else {
                return TdChType.UNKNOWN;
            }
        }
    }

    @Override
    public int getCurrentRawdata() {
        if (!diBle.useAdvertiseData) {
            return super.getCurrentRawdata();
        } else {
            if (diBle.getBleCache() != null) {
                return isCh1 ? diBle.getBleCache().getCh1Rawdata() : diBle.getBleCache().getCh2Rawdata();
            } else if (diBle.getBleDevice() != null) {
                return isCh1 ? diBle.getBleDevice().getCh1Rawdata() : diBle.getBleDevice().getCh2Rawdata();
            } else {
                return 0;
            }
        }
    }
}
