/*
 * Serializable holder of a province's name, id and sign; ChooseCityDialogFragment lists provinces
 * by name and matches each city's province id, as text, against this id.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Province implements Serializable {
    private String provinceName;
    private String provinceId;
    private String provinceSign;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceSign(String provinceSign) {
        this.provinceSign = provinceSign;
    }
}
