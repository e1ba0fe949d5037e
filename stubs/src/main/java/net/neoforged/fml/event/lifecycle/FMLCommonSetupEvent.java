package net.neoforged.fml.event.lifecycle;

/** Stand-in for NeoForge's FMLCommonSetupEvent: posted on the mod bus once every registry is filled. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
