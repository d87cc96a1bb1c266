package com.dravirio.family.models;

/**
 * Un centro (colegio) de los alumnos de la familia: su id y su nombre. Lo usan las pestañas de
 * comedor y de rutas para listar los centros distintos de la lista de alumnos guardada.
 */
public class CenterVo {

    private Long idCenter;
    private String nameCenter;

    public CenterVo(Long idCenter, String nameCenter) {
        this.idCenter = idCenter;
        this.nameCenter = nameCenter;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public String getNameCenter() {
        return nameCenter;
    }
}
