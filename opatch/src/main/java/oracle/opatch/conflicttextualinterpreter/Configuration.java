package oracle.opatch.conflicttextualinterpreter;

// Settings of a plan. The planner reads none yet.
public class Configuration {
}
