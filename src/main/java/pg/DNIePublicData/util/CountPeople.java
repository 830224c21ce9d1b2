package main.java.pg.DNIePublicData.util;

/** Esta clase cuenta los asistentes.
 *
 */
public class CountPeople {
    private int peopleCount;

    /** Reinicia el contador a 0.
     */
    public void CountPeople() {
        peopleCount = 0;
    }

    /** Establece el contador a un valor especifico.
     * @param countFrom Número desde el cual va a contar.
     */
    public void CountPeople(int countFrom) {
        peopleCount = countFrom;
    }

    /** Aumenta en uno el número de personas.
     */
    public void addOnePerson() {
        peopleCount++;
    }

    /** Obtener el número de personas contabilizadas.
     * @return Número de total de personas.
     */
    public int getPeople() {
        return peopleCount;
    }

    /** Agregar un número al total de personas contabilizadas.
     * @param howManyMore Número a añadir al contador.
     */
    public void addPeople(int howManyMore) {
        peopleCount += howManyMore;
    }
}
