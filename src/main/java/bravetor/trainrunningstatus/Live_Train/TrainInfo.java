/*
 * Holds the fourteen text fields of one train listing exactly as passed to the constructor, and
 * returns each through its own getter. Nothing here parses, checks or changes the values, so
 * times, day lists and codes keep whatever format the caller supplied.
 */
package bravetor.trainrunningstatus.Live_Train;

/**
 * Value for one train between two stations, set once in the constructor and only read afterwards.
 */
public class TrainInfo {
    private String trainNumber;
    private String trainName;
    private String trainType;
    private String runDays;
    private String fromCode;
    private String fromName;
    private String departTime;
    private String toCode;
    private String toName;
    private String arrivalTime;
    private String journeyTime;
    /**
     * sourceCode and destCode are kept apart from fromCode and toCode, so one listing can carry
     * two pairs of station codes; the class never compares them.
     */
    private String sourceCode;
    private String destCode;
    private String classCode;

    /**
     * All fourteen parameters are Strings, so the compiler cannot catch two swapped arguments and
     * callers must keep exactly this order; null is stored as given.
     */
    public TrainInfo(String trainNumber,String trainName,String trainType,String runDays,String fromCode,String fromName,String departTime,String toCode,String toName,String arrivalTime,String journeyTime,String sourceCode,String destCode,String classCode)
    {
        this.trainNumber = trainNumber;
        this.trainName = trainName;
        this.trainType = trainType;
        this.runDays = runDays;
        this.fromCode = fromCode;
        this.fromName = fromName;
        this.departTime = departTime;
        this.toCode = toCode;
        this.toName = toName;
        this.arrivalTime = arrivalTime;
        this.journeyTime = journeyTime;
        this.sourceCode = sourceCode;
        this.destCode = destCode;
        this.classCode = classCode;
    }
    /**
     * Each getter returns its field unchanged, with no default or copy, so a null passed in comes
     * back as null.
     */
    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getTrainType() {
        return trainType;
    }

    public String getRunDays() {
        return runDays;
    }

    public String getFromCode() {
        return fromCode;
    }

    public String getFromName() {
        return fromName;
    }

    public String getDepartTime() {
        return departTime;
    }

    public String getToCode() {
        return toCode;
    }

    public String getToName() {
        return toName;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getJourneyTime() {
        return journeyTime;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getDestCode() {
        return destCode;
    }

    public String getClassCode() {
        return classCode;
    }
}
