/*
 * Holds one photo row in memory, with fields matching the _id, img, info and fecha columns.
 */
package garrozo.inventoryphotos.adapter;

public class List {
    public long id;
    public String img;
    public String info;
    public String fecha;

    public List(long id_,
                String img_,
                String info_,
                String fecha_) {
        this.id = id_;
        this.img = img_;
        this.info = info_;
        this.fecha = fecha_;
    }
}
