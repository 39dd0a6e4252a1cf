/*
 * Holds an entryPoint, an Integer versionDb and a wsHost, each with a getter and a setter.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

public class RespuestaDbVersion {


    private String entryPoint;
    private Integer versionDb;
    private String wsHost;

    public String getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    /**
     * The accessors are spelled versionDB, but a field-based mapper matches the field name
     * versionDb; the value reads null when absent.
     */
    public Integer getVersionDB() {
        return versionDb;
    }

    public void setVersionDB(Integer versionDB) {
        this.versionDb = versionDB;
    }

    public String getWsHost() {
        return wsHost;
    }

    public void setWsHost(String wsHost) {
        this.wsHost = wsHost;
    }
}
