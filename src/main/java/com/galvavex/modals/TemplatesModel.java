/*
 * Holds one analyte template as three Strings, a number, a name and a description, kept in public
 * fields that the getters and setters read and write directly.
 */
package com.galvavex.modals;

public class TemplatesModel {

    public String analyteTemplateNo,analyteTemplateName,analyteTempDiscreption;

    /**
     * This is the only constructor, so every instance is built with all three values in parameter
     * order, number then name then description, and each is null only if null was passed.
     */
    public TemplatesModel(String analyteTemplateNo,String analyteTemplateName,String analyteTempDiscreption){
        this.analyteTemplateNo = analyteTemplateNo;
        this.analyteTemplateName = analyteTemplateName;
        this.analyteTempDiscreption = analyteTempDiscreption;
    }

    public String getAnalyteTemplateNo() {
        return analyteTemplateNo;
    }

    public void setAnalyteTemplateNo(String analyteTemplateNo) {
        this.analyteTemplateNo = analyteTemplateNo;
    }

    public String getAnalyteTemplateName() {
        return analyteTemplateName;
    }

    public void setAnalyteTemplateName(String analyteTemplateName) {
        this.analyteTemplateName = analyteTemplateName;
    }

    public String getAnalyteTempDiscreption() {
        return analyteTempDiscreption;
    }

    public void setAnalyteTempDiscreption(String analyteTempDiscreption) {
        this.analyteTempDiscreption = analyteTempDiscreption;
    }
}
