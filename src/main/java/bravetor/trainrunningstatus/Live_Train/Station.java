/*
 * Holds one stop of a train's route as parsed from the route JSON: code, name, arrival and
 * departure times as display strings, plus day number and distance.
 */
package bravetor.trainrunningstatus.Live_Train;

public class Station {
    private String stationCode;
    private String stationName;
    private String arrivalTime;
    private String departureTime;
    private Integer dayNumber;
    private Integer distance;

    /**
     * dayNumber and distance are boxed. StationAdapter calls toString on them, so they must not be
     * null for a row to render.
     */
    public Station(String stationCode,String stationName,String arrivalTime,String departureTime,Integer dayNumber,Integer distance)
    {
        this.stationCode=stationCode;
        this.stationName = stationName;
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
        this.dayNumber = dayNumber;
        this.distance = distance;
    }
    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public Integer getDayNumber() {
        return dayNumber;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public Integer getDistance() {
        return distance;
    }


}
