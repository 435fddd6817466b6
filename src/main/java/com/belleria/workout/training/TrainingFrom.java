package com.belleria.workout.training;

// 计划来源
public enum TrainingFrom
{
	Belleria,
	Trainingpeaks;

	public static TrainingFrom getTrainningFrom(long planId)
	{
		// Ids above 10^18 mean Trainingpeaks; 10^18 and below mean Belleria.
		if (planId > 1000000000000000000L)
		{
			return Trainingpeaks;
		}
		else
		{
			return Belleria;
		}
	}
}
