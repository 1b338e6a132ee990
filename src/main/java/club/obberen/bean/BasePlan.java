/*
 * Plain holder for a planned action with set, repeat and rest counts.
 */
package club.obberen.bean;

public class BasePlan {
    FitnessAction action;
    Long actionId;
    int groupCount;
    int count;
    int restTime;
}
